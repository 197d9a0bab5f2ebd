/*
 * Tests the hidden test screen reached by long-pressing the top bar's logo and answering a
 * passphrase dialog. A wrong passphrase starts nothing; the right one starts TestActivity and sets
 * INT_IS_TEST_PHONE. Choosing a domain there stores it under the same preference key
 * TestModeManager uses, ends the process and schedules MainActivity by alarm. After the
 * Application's onCreate, ServerConfig builds URLs on it. A second test ticks the debug console
 * box: the console appears on the main screen, follows cookie changes, survives a restart and is
 * gone once the box is unticked.
 */
package cn.com.lorlelin.mobile.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.activity.AdsFrontActivity;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	/** Holds the top bar's logo down until its long press opens the version dialog, and answers it. */
	private static void longPressLogo(MainActivity main, String passphrase) {
		// Only a down event is sent, with no up. Idling the main looper five seconds lets the
		// long-press timer fire and open the dialog.
		long now = SystemClock.uptimeMillis();
		main.findViewById(R.id.searchbar_btn_home).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// An AlertDialog places a custom view inside the FrameLayout with id android.R.id.custom,
		// so the passphrase field is its first child.
		EditText input = (EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		input.setText(passphrase);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the looper lets the click's work finish, so a started activity is recorded
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs an action that ends the process with System.exit, as restartApp does; the JVM stays. */
	private static void runUntilExit(Runnable action) {
		// Allows every permission but exit. checkExit throws, so System.exit inside the action
		// returns here as a SecurityException instead of stopping the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			return;
		} finally {
			// The manager is removed on every path, so later code can exit normally.
			System.setSecurityManager(null);
		}
		// Reached only when the action returned without calling System.exit.
		throw new AssertionError("the process did not end");
	}

	@Test
	public void logoOpensTestScreenWhoseDomainChoiceIsStoredAndUsedAfterTheRestart() {
		MainActivity main = AppRun.startApp().get();
		Application app = main.getApplication();
		AppRun.awaitStarted(main, AdsFrontActivity.class);
		// Each call removes one started intent, so the empty loop drains all of them. The check
		// after the wrong passphrase then sees only what the logo started.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		longPressLogo(main, "wrong");
		assertNull(shadowOf(main).getNextStartedActivity());
		longPressLogo(main, "bestopenmarket");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, PreferenceHelper.getInt("INT_IS_TEST_PHONE", 0));

		// The phone permission was denied at the first start.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		assertEquals("http://" + AppRun.server().host(), ((TextView) test.findViewById(R.id.tv_url)).getText().toString());
		test.findViewById(R.id.btn_domain).performClick();
		Dialog domains = ShadowDialog.getLatestDialog();
		domains.findViewById(R.id.radiobtn_stage).performClick();
		// Accepting the stage choice ends the process, which runUntilExit turns into a normal
		// return.
		runUntilExit(() -> domains.findViewById(R.id.btn_test_dialog_accept1).performClick());

		assertEquals("m.store.example", PreferenceManager.getDefaultSharedPreferences(app).getString("STRING_TEST_MODE_DOMAIN", null));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent must start MainActivity; that is how the app comes back after
		// the exit.
		assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		app.onCreate(); // the restart is a new process: the Application starts again
		assertTrue(ServerConfig.toFinalUrl("inAppPop").startsWith("http://m.store.example/"));
	}

	/** The console's text in the main screen's window, or null. */
	private static String console(MainActivity main) {
		// Returns the first visible text starting with the console's fixed prefix, or null when
		// the console is not shown.
		return AppRun.visibleTexts(main.getWindow().getDecorView()).stream().filter(t -> t.startsWith("수신 데이터")).findFirst().orElse(null);
	}

	/** Opens the test screen from the main screen's logo, clicks its console box and goes back. */
	private static void clickConsoleBox(ActivityController<MainActivity> main) {
		longPressLogo(main.get(), "bestopenmarket");
		// The main screen is paused before the test screen starts and resumed after it pauses, as
		// on a real return from that screen.
		ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class, shadowOf(main.get()).getNextStartedActivity());
		main.pause();
		test.setup().get().findViewById(R.id.debugConsole).performClick();
		test.pause();
		main.resume();
	}

	@Test
	public void debugConsoleBoxShowsTheConsoleOnTheMainScreenUntilUntickedAlsoAfterARestart() {
		ActivityController<MainActivity> controller = AppRun.startApp();
		MainActivity main = controller.get();
		AppRun.awaitStarted(main, AdsFrontActivity.class);
		// The first click ticks the box, so the console must show both the Java memory line and
		// the current URL line.
		clickConsoleBox(controller);
		AppRun.idle(0);
		assertTrue(console(main).contains("메모리(JAVA) 할당량") && console(main).contains("현재 URL"));
		// A cookie set for the site appears in the console after a short idle, so the console
		// follows cookie changes while it is open.
		CookieManager.getInstance().setCookie(AppRun.site(), "console=on");
		AppRun.idle(200);
		assertTrue(console(main).contains("console=on"));

		DebugConsole.getInstance(main).destroy(); // the process ends, and its console's updates with it
		controller = AppRun.startApp(); // a restart: the stored choice shows the console at start
		main = controller.get();
		assertTrue(console(main).contains("현재 URL"));
		// The second click unticks the box. The console leaves the current screen, and a fresh
		// start shows none, so the untick is stored.
		clickConsoleBox(controller);
		assertNull(console(main));
		assertNull(console(AppRun.startApp().get()));
	}
}
