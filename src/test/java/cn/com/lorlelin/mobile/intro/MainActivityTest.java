/*
 * Checks the main screen after AppRun.startApp has run the start-up, which startUp does before
 * each test. page returns the root view of a pager item: index 0 is the native home and higher
 * indexes are the web tabs. Tapping a tab must load the tab's dispObjLnkUrl with the app's common
 * query parameters in a fixed order and isShowTab=true at the end. A downward drag on the home
 * tab's pull layout must send a second home request.
 */
package cn.com.lorlelin.mobile.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home2.MainProductFragment;
import cn.com.lorlelin.mobile.util.AppUtil;
import skt.tmall.mobile.push.DeviceIdUtil;

/**
 * The main screen as the start-up sequence opens it: choosing a web tab in the tab strip, and
 * pull-to-refresh on the native home tab. (The back key's toast: MainActivityBackKeyTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	private MainActivity main;

	@Before
	public void startUp() {
		main = AppRun.startApp().get();
		app = main.getApplication();
	}

	/** The root view of a page of the main pager (0: home, then the web tabs). */
	private static View page(int position) {
		return MainProductFragment.instance.getPagerAdapter().getItemAt(position).getView();
	}

	@Test
	public void choosingAWebTabLoadsItsUrlWithTheCommonParameters() throws Exception {
		String tabUrl = InitActivityTest.serverJson(InitActivityTest.PRELOAD).getJSONObject("response")
				.getJSONArray("gnbRecommendation").getJSONObject(1).getString("dispObjLnkUrl");
		// Pager item 2 is the second web tab, so its URL comes from gnbRecommendation index 1; its
		// WebView exists but has loaded nothing before the tap.
		WebView webView = page(2).findViewById(R.id.mWebView);
		assertNull(shadowOf(webView).getLastLoadedUrl());

		((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
		String url = shadowOf(webView).getLastLoadedUrl();
		// The parameters must follow '?' in this order, and the trailing '&' allows further
		// parameters before isShowTab.
		assertTrue(url, url.startsWith(tabUrl + "?appId=01&appType=appmw&appVCA=" + AppUtil.getInstance().getVersionCode()
				+ "&deviceId=" + DeviceIdUtil.getDeviceId(app) + "&"));
		assertTrue(url, url.endsWith("&isShowTab=true"));
	}

	@Test
	public void pullingTheHomeTabFetchesTheHomeAgain() {
		// Start-up has already requested the home once.
		assertEquals(1, AppRun.received(InitActivityTest.HOME).size());
		View pull = page(0).findViewById(R.id.mPullRefreshLayout);
		long t = SystemClock.uptimeMillis();
		// All events share one event time and go to the pull layout directly: down at y=10, a
		// short move, a drag to y=2000, then release.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 20, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 2000, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 2000, 0));
		// The test waits up to 10 s for the second home request to arrive.
		assertTrue(AppRun.idleUntil(() -> AppRun.received(InitActivityTest.HOME).size() == 2, 10000));
	}
}
