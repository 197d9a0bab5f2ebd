package cn.com.lorlelin.mobile.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home2.MainProductFragment;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.push.domain.PushContentsData;

/** Links into MainActivity: VIEW intents, the elevenstcn commands, the URL extras, a push's and the install referrer's URL. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDeepLinkTest {

	/** Runs the start-up from the launcher (push consent answered) until InitActivity hands over; the intent it hands MainActivity. */
	public static Intent startUp() {
		AppRun.pointAtServer();
		ActivityController<InitActivity> init = AppRun.launch();
		AppRun.idleUntil(() -> AppRun.nextStarted(init.get()) != null || ShadowDialog.getLatestDialog() != null, 20000);
		Dialog consent = ShadowDialog.getLatestDialog();
		if (consent != null) {
			consent.findViewById(R.id.btnAlertApply).performClick();
		}
		AppRun.idleUntil(() -> AppRun.nextStarted(init.get()) != null, 20000);
		return AppRun.nextStarted(init.get());
	}

	/** The app started from the launcher, on its main screen. */
	public static ActivityController<MainActivity> startApp() {
		return AppRun.startMain(startUp());
	}

	/** Runs what is due on the main looper within the next 300 ms (the sub-browser shows after 250 ms). */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The URL the in-app browser was last asked to load, without the query. */
	public static String browserPage() {
		WebView webView = BrowserManager.getInstance().getCurrentWebView();
		String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
		return url == null ? null : url.split("\\?")[0];
	}

	static String site() {
		return "http://" + AppRun.server().host();
	}

	private static MainActivity open(Intent link) {
		startUp();
		MainActivity main = AppRun.startMain(link).get();
		settle();
		return main;
	}

	@Test
	public void httpLinkLoadsInTheInAppBrowser() {
		open(new Intent(Intent.ACTION_VIEW, Uri.parse(site() + "/product/120")));

		assertEquals(site() + "/product/120", browserPage());
	}

	@Test
	public void loadUrlCommandLoadsTheDecodedUrl() {
		ActivityController<MainActivity> main = startApp();
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("elevenstcn://loadurl/" + Uri.encode(site() + "/page/deals"))));
		settle();

		assertEquals(site() + "/page/deals", browserPage());
	}

	@Test
	public void openTabCommandSelectsTheTab() {
		ActivityController<MainActivity> main = startApp();
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("elevenstcn://opentab/2")));
		settle();

		assertEquals(2, MainProductFragment.instance.getViewPager().getCurrentItem());
		WebView tab = (WebView) MainProductFragment.instance.getPagerAdapter().getItemAt(2).getView().findViewById(R.id.mWebView);
		assertTrue(shadowOf(tab).getLastLoadedUrl().startsWith(site() + "/page/tab/beauty?"));
	}

	@Test
	public void urlExtraForTheWebViewIsLoaded() {
		open(new Intent().putExtra("URL_TO_OPEN_IN_WEBVIEW", site() + "/page/deals"));

		assertEquals(site() + "/page/deals", browserPage());
	}

	@Test
	public void urlExtraForTheNativeBrowserGoesToAnOutsideBrowser() {
		MainActivity main = open(new Intent().putExtra("URL_TO_OPEN_IN_NATIVE_WEB_BROWSER", site() + "/page/deals"));

		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(site() + "/page/deals", outside.getDataString());
		assertEquals(null, BrowserManager.getInstance().getCurrentBrowser());
	}

	@Test
	public void pushMessageLoadsItsTargetUrl() throws Exception {
		ActivityController<MainActivity> main = startApp();
		PushContentsData push = new PushContentsData();
		try (InputStream in = new URL(site() + "/api/push/noticeInfo.do?msgId=9001&msgType=01").openStream()) {
			push.parse(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
		}
		main.newIntent(new Intent().putExtra("start_option", "push").putExtra("pushMessageData", push));
		settle();

		assertEquals(site() + "/page/event/spring-sale", browserPage());
	}

	@Test
	public void installReferrerLoadUrlIsLoadedOnAStartWithoutAction() {
		Application app = AppRun.pointAtServer();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=news&loadurl=" + Uri.encode(site() + "/page/event/welcome")));
		open(new Intent(app, MainActivity.class));

		assertEquals(site() + "/page/event/welcome", browserPage());
	}
}
