package cn.com.lorlelin.mobile.intro;

import static cn.com.lorlelin.mobile.AppRun.idle;
import static cn.com.lorlelin.mobile.AppRun.site;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.rightmenu.OpenMenuManager;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.history.PopoverManager;
import skt.tmall.mobile.popup.PopupBrowserManager;

/** The back key closes the top layer first, then pages back in the in-app browser, closes it, and asks before exiting. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackKeyTest {

	private static void back(MainActivity main) {
		main.onBackPressed();
		idle(300);
	}

	@Test
	public void backKeyClosesMenusPopoverAndPopupThenPagesBackThenClosesTheBrowserThenAsks() {
		MainActivity main = AppRun.startApp().get();
		BrowserManager.getInstance().loadUrlCurrent(site() + "/page/deals");
		idle(300);
		WebView page = BrowserManager.getInstance().getCurrentWebView();
		// The two entries give the WebView a page to go back to, so the first back inside the
		// browser calls goBack instead of closing it.
		shadowOf(page).pushEntryToHistory(site() + "/page/deals");
		shadowOf(page).pushEntryToHistory(site() + "/page/customer-service");
		// This size-table URL opens in the popup browser, checked later through isTopShown.
		BrowserManager.getInstance().loadUrlCurrent(site() + "/ProductDetailAction/getSizeTablePopup?prdNo=101");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://popover/popoverSub");
		main.findViewById(R.id.searchbar_btn_menu).performClick();
		idle(300);
		assertTrue(OpenMenuManager.getInstance().isLeftMenuOpen());

		back(main);
		assertFalse(OpenMenuManager.getInstance().isLeftMenuOpen());
		assertTrue(PopoverManager.getInstance().isShowing());
		// The right menu opened over the popover is closed by the next back, and the popover
		// stays.
		main.findViewById(R.id.searchbar_btn_code).performClick();
		idle(300);
		assertTrue(OpenMenuManager.getInstance().isRightMenuOpen());
		back(main);
		assertFalse(OpenMenuManager.getInstance().isRightMenuOpen());
		assertTrue(PopoverManager.getInstance().isShowing());
		back(main);
		assertFalse(PopoverManager.getInstance().isShowing());
		assertTrue(PopupBrowserManager.getInstance().isTopShown());
		back(main);
		assertFalse(PopupBrowserManager.getInstance().isTopShown());
		// No goBack yet: closing the popup must not also page the browser back.
		assertEquals(0, shadowOf(page).getGoBackInvocations());
		back(main);
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertEquals(View.VISIBLE, main.findViewById(R.id.forBrowser).getVisibility());
		back(main);
		assertEquals(View.GONE, main.findViewById(R.id.forBrowser).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.nativePart).getVisibility());
		// No toast before the browser closes; only the back pressed at the native screen shows it.
		assertEquals(0, ShadowToast.shownToastCount());
		back(main);
		assertEquals("Press back again to exit", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
