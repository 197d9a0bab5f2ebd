/*
 * Starts the app with a member session and scrolls the home list to its footer, then checks
 * logout. The member is cleared, the link reads login again, and the browser loads the logout page
 * with a return to the home URL. Once logged out, the login link opens LoginDialog, while the
 * PC-version link loads its page directly.
 */
package cn.com.lorlelin.mobile.home.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.gnb.GnbTopTest;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.login.LoginDialog;
import skt.tmall.mobile.history.BrowserManager;

@RunWith(RobolectricTestRunner.class)
public class HomeFooterViewHolderTest {

	@Test
	public void logoutClearsTheMemberThenOnlyAppMenuLinksAskForLogin() throws Exception {
		MainActivity main = GnbTopTest.startMain("sess-bob-9c07");
		String host = "http://" + AppRun.server().host();
		RecyclerView home = (RecyclerView) main.findViewById(R.id.rv_main_tab);
		// Scrolled to the last item so the footer is bound and tvLogin can be found.
		home.scrollToPosition(home.getAdapter().getItemCount() - 1);
		assertTrue(AppRun.idleUntil(() -> home.findViewById(R.id.tvLogin) != null, 5000));
		TextView login = (TextView) home.findViewById(R.id.tvLogin);
		assertEquals(main.getString(R.string.home_logout), login.getText().toString());

		login.performClick();
		assertFalse(PreloadData.getInstance().isAuthenticated());
		assertEquals(main.getString(R.string.home_login), login.getText().toString());
		assertEquals(host + "/logout?returnURL=" + URLEncoder.encode(host + "/", "UTF-8"),
				shadowOf(BrowserManager.getInstance().getCurrentWebView()).getLastLoadedUrl().split("&")[0]);

		// Logged out, the login link (an app menu link) opens the dialog; the PC version loads as it is.
		BrowserManager.getInstance().removeSubBrowser();
		login.performClick();
		AppRun.idleFor(100);
		// Only the start of the return URL is checked: the dialog must lead back to the login
		// page.
		assertTrue(((LoginDialog) ShadowDialog.getLatestDialog()).getReturnUrl().startsWith(host + "/login?returnURL="));
		ShadowDialog.getLatestDialog().dismiss();
		home.findViewById(R.id.tvPcVersion).performClick();
		AppRun.idleFor(100);
		assertTrue(shadowOf(BrowserManager.getInstance().getCurrentWebView()).getLastLoadedUrl().startsWith(host + "/page/pc-home"));
	}
}
