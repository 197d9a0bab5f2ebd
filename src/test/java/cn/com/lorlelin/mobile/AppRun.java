package cn.com.lorlelin.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.com.lorlelin.mobile.intro.InitActivity;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.test.TestModeManager;
import shopserver.ShopServer;

/**
 * Test helper: the stand-in shop server for this JVM, the test-mode domain that points the app at
 * it, and the device's part of a start (permissions granted, the launcher intent, the looper idled
 * while the app's requests run on Volley's threads).
 */
public final class AppRun {

	private static ShopServer server;

	public static synchronized ShopServer server() {
		if (server == null) {
			try {
				server = ShopServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Points the app at the stand-in, as the test screen's domain choice does. */
	public static Application pointAtServer() {
		Application app = RuntimeEnvironment.getApplication();
		TestModeManager.getInstance().applyDomain(app, server().host());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return app;
	}

	/** Idles the main looper until the condition holds; false after the timeout. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	public static void idleFor(long ms) {
		idleUntil(() -> false, ms);
	}

	/** Starts InitActivity as the launcher does. */
	public static ActivityController<InitActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), InitActivity.class.getName());
		return Robolectric.buildActivity(InitActivity.class, intent).setup();
	}

	/** The next activity an activity started, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** Starts MainActivity with the intent the start-up sequence handed it. */
	public static ActivityController<MainActivity> startMain(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** The texts of the visible TextViews (buttons included) under a view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
