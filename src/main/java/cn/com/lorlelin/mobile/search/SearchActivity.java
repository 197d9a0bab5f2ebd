/*
 * Shows the search board screen. The activity first makes sure MainActivity is running, and builds
 * its UI only when preload data validates. It passes the launching keyword to the board, refocuses
 * the board's input on each resume, and slides in on open and out on finish.
 */
package cn.com.lorlelin.mobile.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.util.DebugLog;

public class SearchActivity extends Activity {

    private static final String TAG = SearchActivity.class.getSimpleName();
    private SearchBoardControl searchBoard = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainActivity.restartIfNotRunning(this);

        // When validation fails, no layout is set and searchBoard stays null, which is why
        // onResume checks it.
        if (PreloadData.validatePreloadData(this)) {
            setContentView(R.layout.activity_search);

            // Called right after the content is set, so it replaces the opening transition of this
            // activity.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            searchBoard = (SearchBoardControl) findViewById(R.id.searchBoardControl);

            // load keyword
            Intent i = getIntent();
            // The keyword is null when the extra is absent, and it is passed to the board
            // unchanged.
            String keyword = i.getStringExtra("INTENT_SEARCH_KEYWORD");
            DebugLog.debug(TAG, "onCreate(), keyword: " + keyword);
            searchBoard.loadSearchBoard(keyword);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (searchBoard != null)
            searchBoard.requestInputFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();

        // Must follow super.finish() to replace the closing transition with a slide back to the
        // right.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
