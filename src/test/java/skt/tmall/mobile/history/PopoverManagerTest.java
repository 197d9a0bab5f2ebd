package skt.tmall.mobile.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.com.lorlelin.mobile.AppRun.idle;
import static skt.tmall.mobile.history.SchemeManagerTest.navigate;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.activity.AdsFrontActivity;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import cn.com.lorlelin.mobile.search.SearchType;

/**
 * The More menu: the browser's sub-toolbar "More" opens it, an item closes it, runs its command and
 * sends its analytics click, the same command closes it again; a product list's or the login
 * dialog's "More" opens it with Browser and Share disabled, the login dialog's inside the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PopoverManagerTest {

	/**
	 * Depth-first search, the view itself before its children in child order, for the first
	 * TextView whose text equals label; a Button counts, since it is a TextView. Returns null when
	 * nothing matches. The loop condition repeats the instanceof test, so a leaf view ends the
	 * loop without a bad cast. Example: for a toolbar holding Home then More, the label "More"
	 * gives the second button once Home's subtree has been searched.
	 */
	static View button(View root, String label) {
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = button(((ViewGroup) root).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Joins both flags with a space so one assertEquals checks the pair, e.g. "false true" when
	 * only Share is enabled. A menu that lacks either button throws NullPointerException here.
	 */
	static String browserAndShare(View menu) {
		return menu.findViewById(R.id.btn_Browser).isEnabled() + " " + menu.findViewById(R.id.btn_Share).isEnabled();
	}

	@Test
	public void moreMenuRunsItsItemsAndClosesAgain() {
		MainActivity main = AppRun.startApp().get();
		AppRun.awaitStarted(main, AdsFrontActivity.class);
		WebView page = SchemeManagerTest.openPage("/page/one");

		button(SubToolbarManager.getInstance().getToolbar(main), "More").performClick();
		// Lets 300 ms of posted work run so the menu body is attached before it is looked up by
		// id.
		idle(300);
		View menu = main.findViewById(R.id.popover_body);
		// visibleTexts keeps the on-screen order, so this checks both the items and their order.
		// On a browser page Browser and Share both start enabled.
		assertEquals(Arrays.asList("Recently viewed", "Wish list", "Share", "Open in browser", "Settings"), AppRun.visibleTexts(menu));
		assertEquals("true true", browserAndShare(menu));

		menu.findViewById(R.id.btn_Setting).performClick();
		idle(300);
		// One click must both close the menu (isShowing false and its body gone from the activity)
		// and start the item's activity.
		assertFalse(PopoverManager.getInstance().isShowing());
		assertNull(main.findViewById(R.id.popover_body));
		IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		// Settings is started for a result with request code 10000; the class name and code are
		// joined so one assert compares both.
		assertEquals("cn.com.lorlelin.mobile.setting.SettingActivity 10000", settings.intent.getComponent().getClassName() + " " + settings.requestCode);
		// The newest hit the tracker recorded carries the click's event category, action and label
		// under the &ec, &ea and &el keys.
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(main).newTracker("UA-XXXXXXXX-X").sent;
		Map<String, String> hit = hits.get(hits.size() - 1);
		assertEquals("Webview_tab click More menu>Setting", hit.get("&ec") + " " + hit.get("&ea") + " " + hit.get("&el"));

		// popoverMain toggles: sent once it opens the menu, sent again from the same page it
		// closes it.
		navigate(page, "app://popover/popoverMain");
		assertTrue(PopoverManager.getInstance().isShowing());
		navigate(page, "app://popover/popoverMain");
		assertFalse(PopoverManager.getInstance().isShowing());

		// a product list's More
		RecentSearchManager.getInstance().searchKeyword(main, SearchType.TEXT, "Silk", "userquery");
		// Polls for up to 5000 ms until the search adds a page to the main pager; the assert fails
		// if that never happens.
		assertTrue(AppRun.idleUntil(() -> main.getPagerAdapter().getCount() > 1, 5000));
		idle(500);
		// The pager's last page is the product list; its own More button opens the same menu, here
		// with Browser and Share disabled.
		main.getPagerAdapter().getLastItem().getView().findViewById(R.id.btnMore0).performClick();
		idle(300);
		assertEquals("false false", browserAndShare(main.findViewById(R.id.popover_body)));
		// Leaves the singleton closed, so the login dialog's first More click below opens the menu
		// rather than closing it.
		PopoverManager.getInstance().dismiss();

		// the login dialog's More, inside the dialog's own web panel
		page = SchemeManagerTest.openPage("/page/two");
		// Redirecting to the app menu's wishListUrl brings up the login dialog, which is read back
		// as the latest dialog.
		navigate(page, "app://redirect/" + PreloadData.getInstance().getAppMenuLink("wishListUrl"));
		Dialog login = ShadowDialog.getLatestDialog();
		// The join button opens the dialog's web panel, which has its own More button.
		login.findViewById(R.id.mBtnJoinMember).performClick();
		idle(500);
		login.findViewById(R.id.btnMore0).performClick();
		idle(300);
		// The menu body must be found inside the dialog, and a second click on the same More
		// removes it from there.
		assertNotNull(login.findViewById(R.id.popover_body));
		assertTrue(PopoverManager.getInstance().isShowing());
		login.findViewById(R.id.btnMore0).performClick();
		idle(300);
		assertNull(login.findViewById(R.id.popover_body));
	}
}
