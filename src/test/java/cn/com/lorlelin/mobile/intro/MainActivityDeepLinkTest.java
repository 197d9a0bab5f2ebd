/*
 * Delivers links to MainActivity in the forms the app accepts and checks which page the in-app
 * browser ends on through AppRun.browserPage. open runs the start-up and then starts MainActivity
 * with the given Intent, while the elevenstcn tests start the app first and pass the link to
 * newIntent through the controller. A loadurl command carries the page URL encoded after its
 * slash, and without the slash nothing opens. An opentab command selects a pager item, a
 * native-browser extra leaves the app through an ACTION_VIEW Intent, and a push or install
 * referrer supplies its own target URL.
 */
package cn.com.lorlelin.mobile.intro;

import static cn.com.lorlelin.mobile.AppRun.browserPage;
import static cn.com.lorlelin.mobile.AppRun.idle;
import static cn.com.lorlelin.mobile.AppRun.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home2.MainProductFragment;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.push.domain.PushContentsData;

/** Links into MainActivity: VIEW intents, the elevenstcn commands, the URL extras, a push's and the install referrer's URL. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDeepLinkTest {

	private static MainActivity open(Intent link) {
		AppRun.startUp();
		MainActivity main = AppRun.startMain(link).get();
		idle(300);
		return main;
	}

	@Test
	public void httpLinkLoadsInTheInAppBrowser() {
		open(new Intent(Intent.ACTION_VIEW, Uri.parse(site() + "/productdetail/120")));

		assertEquals(site() + "/productdetail/120", browserPage());
	}

	@Test
	public void loadUrlCommandLoadsTheDecodedUrl() {
		ActivityController<MainActivity> main = AppRun.startApp();
		// Uri.encode escapes the target's colon and slashes, so the whole URL stays one path
		// segment after loadurl/.
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("elevenstcn://loadurl/" + Uri.encode(site() + "/page/deals"))));
		idle(300);

		assertEquals(site() + "/page/deals", browserPage());
	}

	@Test
	public void aCommandWithoutItsSlashIsIgnored() {
		ActivityController<MainActivity> main = AppRun.startApp();
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("elevenstcn://loadurl")));
		idle(300);

		// No browser is created for a command that lacks its argument.
		assertEquals(null, BrowserManager.getInstance().getCurrentBrowser());
	}

	@Test
	public void openTabCommandSelectsTheTab() {
		ActivityController<MainActivity> main = AppRun.startApp();
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("elevenstcn://opentab/2")));
		idle(300);

		// Item 2 is the second web tab after the native home at 0, and its WebView must have
		// loaded the beauty tab page.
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
		// The page goes to another app, so no in-app browser opens.
		assertEquals(null, BrowserManager.getInstance().getCurrentBrowser());
	}

	@Test
	public void pushMessageLoadsItsTargetUrl() throws Exception {
		ActivityController<MainActivity> main = AppRun.startApp();
		PushContentsData push = new PushContentsData();
		// The push payload is parsed from the server's noticeInfo answer for message 9001.
		push.parse(new JSONObject(AppRun.load(site() + "/api/push/noticeInfo.do?msgId=9001&msgType=01")));
		main.newIntent(new Intent().putExtra("start_option", "push").putExtra("pushMessageData", push));
		idle(300);

		assertEquals(site() + "/page/event/spring-sale", browserPage());
	}

	@Test
	public void installReferrerLoadUrlIsLoadedOnAStartWithoutAction() {
		Application app = AppRun.newProcess();
		// The referrer is stored in this fresh process before MainActivity starts with no action
		// or data, the case in which the stored loadurl is used.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source=news&loadurl=" + Uri.encode(site() + "/page/event/welcome")));
		open(new Intent(app, MainActivity.class));

		assertEquals(site() + "/page/event/welcome", browserPage());
	}
}
