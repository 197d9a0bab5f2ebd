/*
 * Tests the settings screen, opened from the right menu. One test logs in through a session cookie
 * and then walks the push switch, the history deletion and the logout. Each step is checked
 * against the screen, the alert dialogs and the requests the test server recorded. The other test
 * alters the server's update data in a fresh process and expects the update button. openSettings
 * and dialogMessage are shared, and settings are used only after their progress view is gone.
 */
package cn.com.lorlelin.mobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.search.RecentKeyword;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/** Opens settings from the right menu ("My", then "Settings") once its answers have come. */
	private static ActivityController<SettingActivity> openSettings(MainActivity main) {
		// The right menu's settings button is found in the window's decor view, not through the
		// activity's content lookup.
		main.findViewById(R.id.searchbar_btn_code).performClick();
		main.getWindow().getDecorView().findViewById(R.id.btnSetting).performClick();
		Intent intent;
		// Other activities may have been started before it, so the queue is drained until the
		// SettingActivity intent turns up.
		do {
			intent = shadowOf(main).getNextStartedActivity();
		} while (!SettingActivity.class.getName().equals(intent.getComponent().getClassName()));
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
		assertTrue(AppRun.idleUntil(() -> settings.get().findViewById(R.id.setting_progress_layout).getVisibility() == View.GONE, 10000));
		return settings;
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null while the latest dialog is not showing, so a dismissed alert does not return
		// a stale message.
		return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.txtAlertMessage)).getText().toString() : null;
	}

	@Test
	public void settingsShowTheMemberTogglePushDeleteHistoryAndLogOut() throws Exception {
		// The session cookie is set for the server before the app starts, so the app starts logged
		// in as that session's member.
		CookieManager.getInstance().setCookie("http://" + AppRun.server().host() + "/", ShopServer.SESSION_COOKIE + "=sess-alice-51f2");
		MainActivity main = AppRun.startApp().get();
		RecentKeyword keyword = new RecentKeyword();
		keyword.setKeyword("shoes");
		RecentSearchManager.getInstance().addRecentSearch(main, keyword);
		ActivityController<SettingActivity> controller = openSettings(main);
		SettingActivity settings = controller.get();
		View push = settings.findViewById(R.id.push_setting_item_accessory_checkbox);

		assertTrue(AppRun.idleUntil(() -> "alice".equals(((TextView) settings.findViewById(R.id.setting_login_group_tv_userid)).getText().toString()), 10000));
		// The update button stays hidden when the server offers no newer version.
		assertEquals(View.GONE, settings.findViewById(R.id.setting_version_group_btn_update_parent).getVisibility());
		assertTrue(push.isSelected());
		push.performClick();
		assertTrue(AppRun.idleUntil(() -> !push.isSelected(), 10000));
		// The push-off message is formatted with a value, so only its text before %s is compared.
		assertTrue(dialogMessage().startsWith(settings.getString(R.string.message_push_receive_no).split("%s")[0]));
		ShopServer.Received update = last(AppRun.server().received("/api/push/pushKey.do"));
		assertEquals("update", update.param("mode"));
		assertEquals("N", update.param("pushAgree"));
		// A pause and resume makes the screen ask the server again, with mode=select; the switch
		// must still be off once that answer is in.
		controller.pause().resume();
		assertTrue(AppRun.idleUntil(() -> "select".equals(last(AppRun.server().received("/api/push/pushKey.do")).param("mode"))
				&& settings.findViewById(R.id.setting_progress_layout).getVisibility() == View.GONE, 10000));
		assertFalse(push.isSelected());

		settings.findViewById(R.id.setting_search_group_row_top).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertApply).performClick();
		assertEquals(settings.getString(R.string.search_group_delete_completed), dialogMessage());
		// The history's stored file, not just the manager's list in memory, must be empty.
		assertTrue(RecentSearchManager.getInstance().loadRecentSearches(settings).isEmpty());

		// Logout: the hidden WebView's logout page forwards it, and the start of that page reloads the member
		settings.findViewById(R.id.setting_login_group_btn_login).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnAlertApply).performClick();
		WebView hidden = settings.findViewById(R.id.setting_hidden_webview);
		// The test server does not follow the redirect for the WebView, so the logout page is
		// fetched and its first href link is taken as the forward target.
		Matcher next = Pattern.compile("href=\"([^\"]+)\"").matcher(AppRun.load(shadowOf(hidden).getLastLoadedUrl()));
		assertTrue(next.find());
		// Calling onPageStarted with that target stands in for the WebView starting it, which
		// makes the screen reload the member.
		shadowOf(hidden).getWebViewClient().onPageStarted(hidden, next.group(1), null);
		assertTrue(AppRun.idleUntil(() -> "".equals(((TextView) settings.findViewById(R.id.setting_login_group_tv_userid)).getText().toString())
				&& settings.findViewById(R.id.setting_progress_layout).getVisibility() == View.GONE, 10000));
		// After logout the member id is empty, the button reads as login again, and the screen
		// stays open.
		assertEquals(settings.getString(R.string.setting_login_group_login), ((TextView) settings.findViewById(R.id.setting_login_group_btn_login)).getText());
		assertFalse(settings.isFinishing());
	}

	/**
	 * Throws if the list is empty.
	 */
	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void updateButtonShowsWhenTheServersVersionIsNewer() throws Exception {
		AppRun.newProcess();
		// Raises the server's majorVersion above the app's, in a fresh process so that no earlier
		// start has cached the old update data.
		AppRun.serverWith(data -> data.getAsJsonObject("updateInfo").addProperty("majorVersion", "3.0.1"));
		try {
			// Runs the launch through start-up by hand, so the changed server data is read at
			// start.
			MainActivity main = AppRun.startMain(AppRun.finishStartUp(AppRun.launch().get(), true)).get();
			SettingActivity settings = openSettings(main).get();
			assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_version_group_btn_update_parent).getVisibility());
			settings.findViewById(R.id.setting_version_group_btn_update).performClick();
			// The update button opens the store page for the app's package.
			assertEquals("market://details?id=cn.com.lorlelin.mobile", shadowOf(settings).getNextStartedActivity().getDataString());
		} finally {
			// Stops the altered servers so the other tests do not get its data.
			AppRun.stopServers();
		}
	}
}
