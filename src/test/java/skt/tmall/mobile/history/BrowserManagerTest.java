package skt.tmall.mobile.history;

import static cn.com.lorlelin.mobile.AppRun.browserPage;
import static cn.com.lorlelin.mobile.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.category.CategoryListFragment;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.login.LoginDialog;
import shopserver.ShopServer;

/** The in-app browser opened over the native screen, and the URLs it hands to native screens or to the login dialog instead. */
@RunWith(RobolectricTestRunner.class)
public class BrowserManagerTest {

	private final String site = "http://" + AppRun.server().host();

	private static List<ShopServer.Received> searches() {
		return AppRun.server().received("/api/search/searchTotal.do");
	}

	/** Waits for the search answer; the page then shown is the last one of the main pager. */
	private static boolean productListShown(MainActivity main, int searchesBefore) {
		// The wait's result is not used; the page is checked again after a further 300 ms, so a
		// list that was replaced right after appearing does not count.
		AppRun.idleUntil(() -> searches().size() > searchesBefore && main.getPagerAdapter().getLastItem() instanceof CategoryListFragment, 10000);
		idle(300);
		return main.getPagerAdapter().getLastItem() instanceof CategoryListFragment;
	}

	@Test
	public void loadUrlOpensTheSubBrowserOverTheNativePartWithTheCommonParameters() {
		MainActivity main = AppRun.startApp().get();
		BrowserManager.getInstance().loadUrlCurrent(site + "/page/deals");
		idle(300);

		String loaded = shadowOf(BrowserManager.getInstance().getCurrentWebView()).getLastLoadedUrl();
		// The common app parameters, starting with appId, are appended to the loaded URL.
		assertTrue(loaded, loaded.startsWith(site + "/page/deals?appId=01&appType=appmw&appVCA=30000&deviceId="));
		assertEquals(View.VISIBLE, main.findViewById(R.id.forBrowser).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.nativePart).getVisibility());
	}

	@Test
	public void categoryUrlOpensThatCategorysProductList() {
		MainActivity main = AppRun.startApp().get();
		int before = searches().size();
		// A category URL, even on a host other than the test server, opens that category's native
		// list instead of a page.
		BrowserManager.getInstance().loadUrlCurrent("http://m.acme.example/category/211");

		assertTrue(productListShown(main, before));
		assertEquals("211", searches().get(before).param("sCtgrNo"));
		assertNull(BrowserManager.getInstance().getCurrentBrowser());
	}

	@Test
	public void searchUrlRunsTheKeywordSearch() throws Exception {
		MainActivity main = AppRun.startApp().get();
		int before = searches().size();
		// The keyword is encoded twice in the URL; the kwd parameter the server recorded decodes
		// once more to the plain words.
		BrowserManager.getInstance().loadUrlCurrent(site + "/api/search/searchTotal.do?kwd=" + Uri.encode(Uri.encode("silk dress")));

		assertTrue(productListShown(main, before));
		assertEquals("silk dress", URLDecoder.decode(searches().get(before).param("kwd"), "UTF-8"));
		assertNull(BrowserManager.getInstance().getCurrentBrowser());
	}

	@Test
	public void appMenuUrlOpensLoginWhileLoggedOutAndLoadsOnceLoggedIn() {
		AppRun.startApp();
		// Clearing the auth data makes the app treat the user as logged out.
		PreloadData.getInstance().setAuthJson(null);
		BrowserManager.getInstance().loadUrlCurrent(site + "/page/deals");
		idle(300);
		WebView page = BrowserManager.getInstance().getCurrentWebView();

		BrowserManager.getInstance().loadUrlCurrent(site + "/page/CART?from=deals");
		idle(300);
		LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		// The login dialog keeps the requested page, with the common parameters added, as its
		// return URL, while the browser stays on the deals page.
		assertTrue(login.getReturnUrl(), login.getReturnUrl().startsWith(site + "/page/CART?from=deals&appId=01"));
		assertEquals(site + "/page/deals", browserPage());
		login.dismiss();
		idle(300);

		// The login page's answer: its app://checklogin link with the member's info.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"app://checklogin/" + Uri.encode("{\"isAuthYn\":\"Y\",\"memID\":\"bob\",\"name\":\"Bob Li\"}"));
		BrowserManager.getInstance().loadUrlCurrent(site + "/page/CART?from=deals");
		idle(300);
		// Once logged in, the same URL loads, and the latest dialog is still the old one, so no
		// new login dialog opened.
		assertEquals(site + "/page/CART", browserPage());
		assertEquals(login, ShadowDialog.getLatestDialog());
	}
}
