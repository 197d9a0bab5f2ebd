/*
 * Checks the main screen's search bar. It also gives other tests startMain, which runs the
 * launcher start-up, with a member session when one is given, and lets 300 ms of real time pass
 * for answers to arrive. Tapping the field opens SearchActivity for a result with the bar's
 * keyword, and the button sends a total search with that keyword.
 */
package cn.com.lorlelin.mobile.gnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.search.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class GnbTopTest {

	/** The app started from the launcher, with a member's session when given, on its main screen. */
	public static MainActivity startMain(String session) {
		MainActivity main = AppRun.startMain(AppRun.startUp(session)).get();
		AppRun.idleFor(300);
		return main;
	}

	@Test
	public void searchFieldOpensSearchAndSearchButtonSearchesTheBarsText() {
		MainActivity main = startMain(null);
		ShadowActivity screen = shadowOf(main);
		AppRun.idleUntil(() -> screen.peekNextStartedActivity() != null, 10000); // the front ad the start-up opens
		// Cleared so the next started intent read below is the search screen's.
		screen.clearNextStartedActivities();
		// The bar shows one of the preload's search-ad texts; both the field and the button use it without spaces.
		String keyword = ((TextView) main.findViewById(R.id.searchbar_btn_input)).getText().toString().replace(" ", "");

		main.findViewById(R.id.searchbar_btn_input).performClick();
		ShadowActivity.IntentForResult search = screen.getNextStartedActivityForResult();
		assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals(78, search.requestCode);
		assertEquals(keyword, search.intent.getStringExtra("INTENT_SEARCH_KEYWORD"));

		// Index of the first search the button will send; get(searches) below reads exactly that
		// one.
		int searches = AppRun.server().received("/api/search/searchTotal.do").size();
		main.findViewById(R.id.searchbar_btn_search).performClick();
		assertTrue(AppRun.idleUntil(() -> AppRun.server().received("/api/search/searchTotal.do").size() > searches, 10000));
		assertEquals(keyword, AppRun.server().received("/api/search/searchTotal.do").get(searches).param("kwd"));
	}
}
