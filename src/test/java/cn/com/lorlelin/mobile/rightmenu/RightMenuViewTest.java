/*
 * Checks the right-hand menu opened from the search bar, for the member of a session cookie and
 * for a logged-out start. openRightMenu taps the button and polls until the menu's normal view
 * shows. The logged-in test reads the name, grade badge, coupon and point counts and a three-item
 * list, then follows a link; the logged-out test checks that protected links open the login dialog
 * with a return URL instead of loading a page.
 */
package cn.com.lorlelin.mobile.rightmenu;

import static cn.com.lorlelin.mobile.rightmenu.SideMenuViewTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.gnb.GnbTopTest;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.login.LoginDialog;
import skt.tmall.mobile.history.BrowserManager;

@RunWith(RobolectricTestRunner.class)
public class RightMenuViewTest {

	/**
	 * The menu fills in after the tap, so this polls and fails the test if the normal view isn't
	 * visible within 10 s.
	 */
	static View openRightMenu(MainActivity main) {
		main.findViewById(R.id.searchbar_btn_code).performClick();
		View menu = main.findViewById(R.id.openMenuContainer);
		assertTrue(AppRun.idleUntil(() -> menu.findViewById(R.id.normal).getVisibility() == View.VISIBLE, 10000));
		return menu;
	}

	@Test
	public void filledForTheMemberOfTheSessionCookie() {
		MainActivity main = GnbTopTest.startMain("sess-alice-51f2");
		View menu = openRightMenu(main);
		assertEquals("Alice Chen", ((TextView) menu.findViewById(R.id.name)).getText().toString());
		View badge = menu.findViewById(R.id.vip_patch);
		assertTrue(badge.isShown());
		// The badge is checked by the drawable resource it was made from.
		assertEquals(R.drawable.ic_grade_vip, shadowOf(badge.getBackground()).getCreatedFromResId());
		assertEquals("3", ((TextView) menu.findViewById(R.id.coupon)).getText().toString());
		assertEquals("150", ((TextView) menu.findViewById(R.id.point)).getText().toString());
		assertEquals(3, ((AdapterView<?>) menu.findViewById(R.id.hListView)).getAdapter().getCount());

		// Tapping a link closes the menu and loads its page in the current WebView.
		AppRun.tap(withText(menu, "Wish list"));
		assertFalse(OpenMenuManager.getInstance().isRightMenuOpen());
		String loaded = shadowOf(BrowserManager.getInstance().getCurrentWebView()).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("http://" + AppRun.server().host() + "/page/wish-list"));
	}

	@Test
	public void loggedOutTheMenuOffersLoginAndAppMenuLinksOpenTheLoginDialog() {
		MainActivity main = GnbTopTest.startMain(null);
		String host = "http://" + AppRun.server().host();
		View menu = openRightMenu(main);
		assertTrue(menu.findViewById(R.id.loginBtn).isShown());
		assertFalse(menu.findViewById(R.id.name).isShown());
		assertEquals("0", ((TextView) menu.findViewById(R.id.coupon)).getText().toString());
		// Logged out, the login button replaces the name, coupons read 0 and the empty-list view
		// shows.
		assertTrue(menu.findViewById(R.id.hListViewNothing).isShown());

		// A My Page row and the cart button: the login dialog with the link to return to.
		AppRun.tap(withText(menu, "Orders"));
		assertEquals(host + "/page/orders", ((LoginDialog) ShadowDialog.getLatestDialog()).getReturnUrl());
		ShadowDialog.getLatestDialog().dismiss();
		main.findViewById(R.id.searchbar_btn_cart).performClick();
		AppRun.idleFor(100);
		assertEquals(host + "/page/cart", ((LoginDialog) ShadowDialog.getLatestDialog()).getReturnUrl());
		// No WebView exists yet, so neither link loaded a page.
		assertEquals(null, BrowserManager.getInstance().getCurrentWebView());
		ShadowDialog.getLatestDialog().dismiss();
		AppRun.idleFor(100);
	}
}
