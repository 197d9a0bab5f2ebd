package cn.com.lorlelin.mobile.gnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.intro.InitActivity;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.search.SearchActivity;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class GnbTopTest {

	/**
	 * Starts the app as a new process would (singletons a previous test left are cleared as MainActivity does when
	 * it finishes) and returns the main screen. A session, when given, is in the WebView cookie store as the
	 * stand-in's login page leaves it, so every request of the app sends it.
	 */
	public static MainActivity startMain(String session) {
		MainActivity.clearSingletonClasses2();
		AppRun.pointAtServer();
		if (session != null) {
			CookieManager.getInstance().setCookie("http://" + AppRun.server().host(), ShopServer.SESSION_COOKIE + "=" + session + "; Path=/");
		}
		InitActivity init = AppRun.launch().get();
		AppRun.idleUntil(() -> AppRun.nextStarted(init) != null || ShadowDialog.getLatestDialog() != null, 20000);
		Dialog consent = ShadowDialog.getLatestDialog();
		if (consent != null && consent.isShowing()) {
			consent.findViewById(R.id.btnAlertApply).performClick();
		}
		AppRun.idleUntil(() -> AppRun.nextStarted(init) != null, 20000);
		MainActivity main = AppRun.startMain(AppRun.nextStarted(init)).get();
		AppRun.idleFor(300);
		return main;
	}

	/** A finger's tap on the middle of a view, dispatched from the window as the screen gets it. */
	public static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = view.getRootView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchFieldOpensSearchAndSearchButtonSearchesTheBarsText() {
		MainActivity main = startMain(null);
		ShadowActivity screen = shadowOf(main);
		AppRun.idleUntil(() -> screen.peekNextStartedActivity() != null, 10000); // the front ad the start-up opens
		screen.clearNextStartedActivities();
		// The bar shows one of the preload's search-ad texts; both the field and the button use it without spaces.
		String keyword = ((TextView) main.findViewById(R.id.searchbar_btn_input)).getText().toString().replace(" ", "");

		main.findViewById(R.id.searchbar_btn_input).performClick();
		ShadowActivity.IntentForResult search = screen.getNextStartedActivityForResult();
		assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals(78, search.requestCode);
		assertEquals(keyword, search.intent.getStringExtra("INTENT_SEARCH_KEYWORD"));

		int searches = AppRun.server().received("/api/search/searchTotal.do").size();
		main.findViewById(R.id.searchbar_btn_search).performClick();
		assertTrue(AppRun.idleUntil(() -> AppRun.server().received("/api/search/searchTotal.do").size() > searches, 10000));
		assertEquals(keyword, AppRun.server().received("/api/search/searchTotal.do").get(searches).param("kwd"));
	}
}
