/*
 * Each test starts the app with browserOn, which loads a URL through BrowserManager and returns
 * the current WebView. It then plays one callback on that WebView's shadow clients and checks the
 * outcome. The outcome is the activity that follow reports a link started, the page AppRun reports
 * the browser is on, the browser's window stack, or the login dialog. browserOn sets main, so
 * follow works only after it.
 */
package skt.tmall.mobile.hybrid.components.impl;

import static cn.com.lorlelin.mobile.AppRun.browserPage;
import static cn.com.lorlelin.mobile.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.login.LoginDialog;
import skt.tmall.mobile.history.BrowserManager;

/** A page's navigation in the in-app browser, played through its WebViewClient and WebChromeClient. */
@RunWith(RobolectricTestRunner.class)
public class HBBrowserTest {

	/**
	 * Base URL of the site's pages on the server that AppRun runs.
	 */
	private final String site = "http://" + AppRun.server().host();
	private MainActivity main;

	/** The app with the in-app browser on the given page. */
	private WebView browserOn(String url) {
		main = AppRun.startApp().get();
		BrowserManager.getInstance().loadUrlCurrent(url);
		idle(300);
		return BrowserManager.getInstance().getCurrentWebView();
	}

	/** The activity a link in the page started (the front ad may have been started before). */
	private Intent follow(WebView page, String url) {
		// Drains activities started earlier, so the one read after the link is the link's own, or
		// null if it started none.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void phoneVideoApkAndIntentLinksGoToOtherApps() {
		WebView page = browserOn(site + "/page/deals");

		Intent dial = follow(page, "tel:4001234567");
		assertEquals(Intent.ACTION_DIAL + " tel:4001234567", dial.getAction() + " " + dial.getDataString());
		Intent video = follow(page, site + "/video/coat.mp4");
		assertEquals(site + "/video/coat.mp4 video/*", video.getDataString() + " " + video.getType());
		assertEquals(site + "/app/shop.apk", follow(page, site + "/app/shop.apk").getDataString());
		assertEquals("market://details?id=com.example.scanner",
				follow(page, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end").getDataString());
		// None of these links may move the browser off its page.
		assertEquals(site + "/page/deals", browserPage());
	}

	@Test
	public void loadErrorShowsTheFailPage() {
		WebView page = browserOn(site + "/page/deals");
		// Error code -2 reported for the page's own URL swaps in the bundled fail page.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", site + "/page/deals");

		assertEquals("file:///android_asset/html/fail.html", browserPage());
	}

	@Test
	public void childWindowStacksOverThePageAndClosesBackToIt() {
		WebView page = browserOn("https://pay.example/checkout");
		HBBrowser browser = BrowserManager.getInstance().getCurrentBrowser();
		// onCreateWindow hands the new WebView back through a WebViewTransport carried in the
		// Message's obj, as the WebView API requires; the test reads the WebView from there.
		Message opened = Message.obtain(new Handler(Looper.getMainLooper()));
		WebView.WebViewTransport transport = page.new WebViewTransport();
		opened.obj = transport;

		// Returning true claims the window: the browser stacks a second WebView, makes it current
		// and puts it in the transport.
		assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, opened));
		assertEquals(2, browser.getBrowserCount());
		assertSame(transport.getWebView(), browser.getWebView());
		// Closing the child pops it, which leaves the original page current and the count back at
		// 1.
		shadowOf(page).getWebChromeClient().onCloseWindow(transport.getWebView());
		assertEquals(1, browser.getBrowserCount());
		assertSame(page, browser.getWebView());
	}

	@Test
	public void appMenuLinkWhileLoggedOutOpensLoginWithThatReturnUrl() {
		WebView page = browserOn(site + "/page/deals");
		// Clears the login state, so the wish list link, one of the app menu links, needs a login.
		PreloadData.getInstance().setAuthJson(null);

		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, site + "/page/wish-list"));
		idle(300);
		LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		// The return URL is the link with appId=01 first among the added parameters; startsWith
		// leaves any later ones unchecked.
		assertTrue(login.getReturnUrl(), login.getReturnUrl().startsWith(site + "/page/wish-list?appId=01"));
		// Dismissed and idled so the dialog does not outlive the test.
		login.dismiss();
		idle(300);
	}
}
