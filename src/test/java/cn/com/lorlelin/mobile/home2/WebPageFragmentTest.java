/*
 * Calls a web tab's WebViewClient directly with links on the test server's host. The checks cover
 * whether a link opens the in-app browser, stays in the tab, reloads the tab or asks for login.
 * tab1 starts the app, selects pager page 1 and returns that fragment's WebView. One test checks
 * only the URL that WebPageFragment.newInstance stores in its arguments.
 */
package cn.com.lorlelin.mobile.home2;

import static cn.com.lorlelin.mobile.AppRun.browserPage;
import static cn.com.lorlelin.mobile.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.login.LoginDialog;
import skt.tmall.mobile.history.BrowserManager;

/** Links inside a web tab's page, played through the tab's WebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentTest {

	/**
	 * Links are built on the test server's host, so the client sees them as the shop's own pages.
	 */
	private final String site = "http://" + AppRun.server().host();
	private MainActivity main;

	/** The app with web tab 1 chosen, its WebView. */
	private WebView tab1() {
		main = AppRun.startApp().get();
		MainProductFragment.instance.selectPage(1, false);
		// The idle lets the pager create page 1's fragment view before its WebView is looked up.
		idle(300);
		return (WebView) MainProductFragment.instance.getPagerAdapter().getItemAt(1).getView().findViewById(R.id.mWebView);
	}

	@Test
	public void linkGoesToTheInAppBrowserButATabLinkStaysInTheTab() {
		WebView tab = tab1();
		WebViewClient client = shadowOf(tab).getWebViewClient();

		client.shouldOverrideUrlLoading(tab, site + "/productdetail/120");
		idle(300);
		assertEquals(site + "/productdetail/120", browserPage());
		assertEquals(View.VISIBLE, main.findViewById(R.id.forBrowser).getVisibility());
		// The product link must not replace the tab's own page, which still starts with the
		// fashion tab URL.
		assertTrue(shadowOf(tab).getLastLoadedUrl().startsWith(site + "/page/tab/fashion?"));

		// The sub-browser is removed first so that the null check below proves the tab link opened
		// no browser.
		BrowserManager.getInstance().removeSubBrowser();
		assertTrue(client.shouldOverrideUrlLoading(tab, site + "/page/tab/beauty?isShowTab=true"));
		assertEquals(site + "/page/tab/beauty?isShowTab=true", shadowOf(tab).getLastLoadedUrl());
		assertNull(BrowserManager.getInstance().getCurrentBrowser());
	}

	@Test
	public void aHashRoutedTabGetsTheAppParametersBeforeItsHash() {
		main = AppRun.startApp().get();
		// The app parameters, starting with appId=01 and ending with isShowTab=true, go into the
		// query before the '#'. The hash part, "#/new?sort=1", stays at the end unchanged.
		String url = WebPageFragment.newInstance("fashion", 1, site + "/page/tab/fashion#/new?sort=1", null, true).getArguments().getString("ArgumentKey_URL");

		assertTrue(url, url.startsWith(site + "/page/tab/fashion?appId=01&") && url.endsWith("&isShowTab=true#/new?sort=1"));
	}

	@Test
	public void repairLinkReloadsTheTab() {
		WebView tab = tab1();
		shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, "app://tab/repair");

		// The repair command reloads the tab's WebView exactly once.
		assertEquals(1, shadowOf(tab).getReloadInvocations());
	}

	@Test
	public void appMenuLinkWhileLoggedOutOpensLogin() {
		WebView tab = tab1();
		// Clearing the auth JSON puts the app in the logged-out state before the menu link is
		// followed.
		PreloadData.getInstance().setAuthJson(null);

		assertTrue(shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, site + "/page/wish-list"));
		idle(300);
		LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		// The dialog keeps the link as its return URL, and no in-app browser is opened.
		assertEquals(site + "/page/wish-list", login.getReturnUrl());
		assertNull(BrowserManager.getInstance().getCurrentBrowser());
		// The dialog is dismissed and the looper idled so that the dismissal runs before the test
		// ends.
		login.dismiss();
		idle(300);
	}
}
