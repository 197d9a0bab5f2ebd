package cn.com.lorlelin.mobile.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;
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

/** The search history: its rules, and its file loaded again by a new Application. */
@RunWith(RobolectricTestRunner.class)
public class RecentSearchManagerTest {

	/** Records a keyword as a search does. */
	static void searched(String keyword) {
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
		AppRun.newProcess();
		for (int i = 0; i < 12; i++) {
			searched("k" + i);
		}
		searched("k5");
		assertEquals(Arrays.asList("k5", "k11", "k10", "k9", "k8", "k7", "k6", "k4", "k3", "k2"), history());
	}

	@Test
	public void theHistorySurvivesARestartOfTheApplication() throws Exception {
		AppRun.newProcess();
		searched("coat");
		searched("silk dress");
		List<RecentKeyword> before = RecentSearchManager.getInstance().getRecentSearches();

		Mobile11stApplication restarted = new Mobile11stApplication();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, RuntimeEnvironment.getApplication().getBaseContext());
		restarted.onCreate();
		assertTrue(AppRun.idleUntil(() -> RecentSearchManager.getInstance().getRecentSearches() != before, 5000));
		assertEquals(Arrays.asList("silk dress", "coat"), history());
	}
}
