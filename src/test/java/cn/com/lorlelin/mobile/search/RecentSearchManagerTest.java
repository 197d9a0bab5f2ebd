/*
 * Tests the recent-search history. The rules are checked through the manager directly: the newest
 * first, each keyword once, at most ten entries. The search screen is then driven to delete a row,
 * and a second Application instance is created to show that the deletion was saved to the file the
 * history is reloaded from. The two helpers read the history either from the manager's list or
 * from the rows the screen shows.
 */
package cn.com.lorlelin.mobile.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.Mobile11stApplication;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.intro.MainActivity;

/** The search history: its rules, a keyword deleted on the search screen, and its file loaded again by a new Application. */
@RunWith(RobolectricTestRunner.class)
public class RecentSearchManagerTest {

	/** Records a keyword as a search does. */
	static void searched(String keyword) {
		// Builds the record a text search makes, stamped with the current time, and hands it to
		// the shared manager singleton.
		RecentKeyword recent = new RecentKeyword();
		recent.setSource(SearchType.TEXT);
		recent.setDate(new Date());
		recent.setKeyword(keyword);
		RecentSearchManager.getInstance().addRecentSearch(RuntimeEnvironment.getApplication(), recent);
	}

	static List<String> history() {
		return RecentSearchManager.getInstance().getRecentSearches().stream().map(RecentKeyword::getKeyword).collect(Collectors.toList());
	}

	@Test
	public void theHistoryKeepsTheTenNewestOnceEach() throws Exception {
		// A fresh process first, so the history starts empty and holds only this test's keywords.
		AppRun.newProcess();
		for (int i = 0; i < 12; i++) {
			searched("k" + i);
		}
		// Trace: after k0..k11 the list is k11..k2, with k1 and k0 pushed out past ten. Searching
		// k5 again moves it to the front instead of adding a second copy, which still leaves ten
		// entries.
		searched("k5");
		assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), history());
	}

	@Test
	public void aRecentKeywordDeletedOnTheSearchScreenIsGoneInTheNextProcess() throws Exception {
		MainActivity main = AppRun.startApp().get();
		for (String keyword : Arrays.asList("coat", "fashion", "dress")) {
			SearchActivityTest.search(main, keyword);
		}
		ListView recent = SearchActivityTest.openSearch(main).get().findViewById(R.id.search_listview_last);
		assertEquals(Arrays.asList("dress", "fashion", "coat"), rows(recent));
		// Deletes the middle row, the "fashion" one; idling the main looper lets the adapter
		// rebuild its rows before they are read again.
		recent.getChildAt(1).findViewById(R.id.search_row_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("dress", "coat"), rows(recent));
		// Kept by reference, so that the wait below can tell when the restarted Application has
		// replaced the list with a new one.
		List<RecentKeyword> before = RecentSearchManager.getInstance().getRecentSearches();

		Mobile11stApplication restarted = new Mobile11stApplication();
		// attachBaseContext is protected, so reflection is the only way to give the new
		// Application the running one's base context before onCreate.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, RuntimeEnvironment.getApplication().getBaseContext());
		restarted.onCreate();
		// The list object differs from before only once the reload has happened, and only then is
		// the history compared.
		assertTrue(AppRun.idleUntil(() -> RecentSearchManager.getInstance().getRecentSearches() != before, 5000));
		assertEquals(Arrays.asList("dress", "coat"), history());
	}

	static List<String> rows(ListView list) {
		List<String> keywords = new ArrayList<>();
		// Reads only the rows the ListView has laid out as children, so a longer history than fits
		// on screen would not all appear here.
		for (int i = 0; i < list.getChildCount(); i++) {
			keywords.add(((TextView) list.getChildAt(i).findViewById(R.id.search_row_keyword)).getText().toString());
		}
		return keywords;
	}
}
