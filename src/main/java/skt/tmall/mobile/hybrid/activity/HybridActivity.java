/*
 * Base activity whose subclasses share lifecycle handling, intent-extra commands and
 * activity-result routing. It logs each lifecycle step and reports start and stop to the analytics
 * wrapper. On resume it checks shared main-screen state, held in static fragment instances and the
 * BrowserManager singleton, and relaunches MainActivity when that state is missing or a tab looks
 * broken. Subclasses call checkIntentCommand and checkIntentSearch to act once on a "start_option"
 * extra. onActivityResult sends each request code to voice search, a QR hook, a script callback or
 * a URL load.
 */
package skt.tmall.mobile.hybrid.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;

import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.banner.FragmentListAdapter;
import cn.com.lorlelin.mobile.base.BaseFragment;
import cn.com.lorlelin.mobile.home2.HomeFragment;
import cn.com.lorlelin.mobile.home2.MainProductFragment;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import cn.com.lorlelin.mobile.search.SearchType;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.StringUtil;

import java.util.ArrayList;

import skt.tmall.mobile.history.BrowserManager;

public class HybridActivity extends FragmentActivity {

	private static final String TAG = HybridActivity.class.getSimpleName();

	public static final int MENU_TESTMODE_ID = 0;

	/**
	 * Request codes are matched in onActivityResult, so each must stay distinct from the others.
	 */
	public static final int REQUEST_CODE_SUBMAIN = 3000;
	public static final int REQUEST_CODE_VOICE = 2001;
	public static final int REQUEST_CODE_UPLOADED = 2002;
	public static final int REQUEST_CODE_FAVORITE = 2003;
	public static final int REQUEST_CODE_QRBARCODE = 2000;
	public static final int REQUEST_CODE_SHARE = 2004;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DebugLog.debug(TAG, "onNewIntent " + this);		
		// Replacing the stored intent lets checkIntentCommand and checkIntentSearch, which read
		// getIntent(), see the new extras rather than those of the launch intent.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.debug(TAG, "onStart " + this);
		GoogleAnalyticsWrapper.getInstance().reportActivityStart(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		DebugLog.debug(TAG, "onRestart " + this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.debug(TAG, "onResume " + this);		
		
		if(this instanceof MainActivity) {
			DebugLog.debug(TAG, "onResume " + this);
		}		
				
		// Any activity other than MainActivity is replaced by a fresh MainActivity when isNull
		// reports a broken tab, or when BrowserManager has no activity or getGnbTop() returns
		// null.
		if (!(this instanceof MainActivity) 
				&& (isNull() || BrowserManager.getInstance().getActivity() == null || BrowserManager.getInstance().getGnbTop() == null)) {		 																
			finish();
			startActivity(new Intent(this, MainActivity.class));			
		}
		
		// MainActivity is relaunched only on a broken tab, and first clears its singletons so the
		// new instance rebuilds them and does not reuse the broken state.
		if(this instanceof MainActivity) {			
			if(isNull()) {
				MainActivity.clearSingletonClasses();
				finish();
				startActivity(new Intent(this, MainActivity.class));
			}
		}
	}
	
	/**
	 * Returns true only when both MainProductFragment.instance and HomeFragment.instance exist,
	 * the pager adapter is set, and some tab with arguments is bad. If any of these objects is
	 * missing, the result is false and no relaunch happens. Tabs with null arguments are skipped.
	 */
	private boolean isNull() {
		boolean isnull = false; // 기본
		if(MainProductFragment.instance != null && HomeFragment.instance != null && MainProductFragment.instance.getPagerAdapter() != null) {
			FragmentListAdapter adp = MainProductFragment.instance.getPagerAdapter();
			for(int i=0; i<adp.getCount(); i++) {
				BaseFragment f = adp.getItemAt(i);
				if(f.getArguments() != null) {
					String url = StringUtil.defaultIfEmpty(f.getArguments().getString("ArgumentKey_URL"), "");
					// The && binds tighter than ||, so a tab is bad when its URL argument is
					// empty, or when it is loaded and getUrl() is null. For example, a tab with
					// URL argument "" fails at once, while a tab that has a URL but is not yet
					// loaded passes.
					if(url.length() <= 0 || f.isLoaded() && f.getUrl() == null) {
						isnull = true; // 이상한탭
						break;
					}
				}				
			}
		}
		return isnull;
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.debug(TAG, "onPause " + this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugLog.debug(TAG, "onStop " + this);
		GoogleAnalyticsWrapper.getInstance().reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean checkIntentCommand() {
		// Runs only when "start_option" is "command" and "loadurl" is present. Removing
		// "start_option" makes a second call on the same intent return false, so the URL loads
		// once.
		if ("command".equals(getIntent().getStringExtra("start_option"))) {
			String url = getIntent().getStringExtra("loadurl");
			if (url != null) {
				getIntent().removeExtra("start_option");
				getIntent().removeExtra("command");
				
				BrowserManager.getInstance().loadUrl(this, url);
				return true;
			}
		}
		return false;
	}

	public void checkIntentSearch() {
		if ("search".equals(getIntent().getStringExtra("start_option"))) {
			RecentSearchManager.getInstance().startSearchMode(this);
			// The option is removed after search mode starts, so later calls on the same intent do
			// nothing.
			getIntent().removeExtra("start_option");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
		
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Empty hook for subclasses. It is called for the QR request code whenever data is non-null,
	 * whatever the result code, so an override must check resultCode itself.
	 */
	protected void handleActivityResultQRBarcode(int requestCode, int resultCode, Intent data) {		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		
		// Every branch needs a non-null result intent, so a cancelled activity that returns no
		// data is ignored here.
		if (data != null) {
			if (requestCode == REQUEST_CODE_VOICE && resultCode == RESULT_OK) {
				// Only the first recognition result is searched. An empty or missing list does
				// nothing.
				ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (list != null && list.size() > 0) {
					String keyword = list.get(0);
					RecentSearchManager.getInstance().searchKeyword(getApplicationContext(), SearchType.VOICE, keyword, "userquery");							
				}
			
			} else if (requestCode == REQUEST_CODE_QRBARCODE) {
				handleActivityResultQRBarcode(requestCode, resultCode, data);
			} else if (requestCode == REQUEST_CODE_UPLOADED) {			
				String callback = data.getStringExtra("callbackFunc");
				if (callback != null) {
					// The returned callback name gets a "javascript:" prefix and runs as a script
					// in the browser.
					BrowserManager.getInstance().executeScript("javascript:" + callback);
				}
				
			} else if (requestCode == REQUEST_CODE_FAVORITE) {
				String linkUrl = data.getStringExtra("URL");
				if(linkUrl != null) {
					BrowserManager.getInstance().loadUrlCurrent(linkUrl);
				}
			}
		}
	}
}
