/*
 * Opens one page and redirects to a second so the toolbar's Back has history. It then finds the
 * toolbar's buttons by label with PopoverManagerTest.button and checks each one against the shadow
 * WebView or the view tree. Close and the toggle run before Home, because Home takes the toolbar
 * away: after it, neither the manager nor the browser holds the toolbar.
 */
package skt.tmall.mobile.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static skt.tmall.mobile.history.PopoverManagerTest.button;
import static cn.com.lorlelin.mobile.AppRun.idle;
import static skt.tmall.mobile.history.SchemeManagerTest.loaded;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.activity.AdsFrontActivity;
import cn.com.lorlelin.mobile.intro.MainActivity;

/**
 * The in-app browser's sub-toolbar: built at the bottom of the browser with its buttons, which send
 * their app:// commands; Close folds it to a toggle that unfolds it; it goes with the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class SubToolbarManagerTest {

	@Test
	public void toolbarComesWithTheBrowserAndItsButtonsWork() {
		MainActivity main = AppRun.startApp().get();
		AppRun.awaitStarted(main, AdsFrontActivity.class);
		WebView page = SchemeManagerTest.openPage("/page/one");
		SchemeManagerTest.navigate(page, "app://redirect/" + SchemeManagerTest.host + "/page/two");
		loaded(page);
		View bar = SubToolbarManager.getInstance().getToolbar(main);
		// The toolbar must be a direct child of the forBrowser container.
		assertEquals(main.findViewById(R.id.forBrowser), bar.getParent());
		assertEquals(Arrays.asList("Home", "Back", "Forward", "Refresh", "Share", "More", "Close"), AppRun.visibleTexts(bar));

		button(bar, "Back").performClick();
		// Read without idling, so the click itself must move the history back.
		assertEquals("/page/one", Uri.parse(page.getUrl()).getPath());
		button(bar, "Refresh").performClick();
		assertEquals(1, shadowOf(page).getReloadInvocations());

		ViewGroup browser = (ViewGroup) bar.getParent();
		button(bar, "Close").performClick();
		idle(300);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// The toggle is the browser's last child; the loop descends through first children until
		// it reaches a Button, so the wrappers around the toggle don't matter.
		View toggle = browser.getChildAt(browser.getChildCount() - 1);
		while (toggle instanceof ViewGroup && !(toggle instanceof Button)) {
			toggle = ((ViewGroup) toggle).getChildAt(0);
		}
		toggle.performClick();
		idle(300);
		assertEquals(View.VISIBLE, bar.getVisibility());

		button(bar, "Home").performClick();
		idle(500);
		// Home closes the browser: the manager returns no toolbar for main, and the old toolbar
		// has been detached.
		assertNull(SubToolbarManager.getInstance().getToolbar(main));
		assertNull(bar.getParent());
	}
}
