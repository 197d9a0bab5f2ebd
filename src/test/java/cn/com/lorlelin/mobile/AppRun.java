/*
 * Builds each test's starting point. One shop server is started lazily and shared by every test in
 * the JVM. newProcess clears the app's statics and points the app at that server, and startUp,
 * finishStartUp and startMain then drive the launcher start-up. The request-log index that
 * newProcess stores last is what received filters by, so requests count from the latest reset. The
 * looper helpers idleUntil, idleFor and idle let tests wait for answers that arrive from
 * background threads, and tap, dialogWith and visibleTexts work the screen as a user would.
 */
package cn.com.lorlelin.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.filecache.VolleyImageCache;
import cn.com.lorlelin.mobile.intro.InitActivity;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.login.LoginDialog;
import cn.com.lorlelin.mobile.rightmenu.SideMenuView;
import cn.com.lorlelin.mobile.test.DebugConsole;
import cn.com.lorlelin.mobile.test.TestModeManager;
import shopserver.ShopServer;
import skt.tmall.mobile.history.BrowserManager;

/**
 * Test helper: the stand-in shop server for this JVM, the test-mode domain that points the app at
 * it, and the device's part of a start. Robolectric gives each test a new Application but keeps the
 * app's statics, so each test begins with newProcess (startUp and startApp do that).
 */
public final class AppRun {

	/**
	 * Created by the first server() call and kept for the rest of the JVM; newProcess never
	 * replaces it, so its request log grows across tests.
	 */
	private static ShopServer server;
	/**
	 * Servers made by serverWith, kept so stopServers can stop them; the shared server is never in
	 * this list.
	 */
	private static final List<ShopServer> servers = new ArrayList<>();
	/**
	 * Size of server().requests at the last newProcess, which received skips. Example: with 12
	 * requests logged before a test's reset, received looks only at entries from index 12 on.
	 */
	private static int mark;

	/**
	 * synchronized so two threads calling at once cannot start two servers; a failing start is
	 * rethrown unchecked and leaves server null, so the next call tries again.
	 */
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

	/**
	 * Origin used for the session cookie in startUp, built from the shared server's host.
	 */
	public static String site() {
		return "http://" + server().host();
	}

	/**
	 * As a new process starts: the Application's history load done; no preload, member, main
	 * fragment or categories held and the last test's requests cancelled (MainActivity's own reset,
	 * its done-flag then fresh); a fresh request queue (Volley holds a request back while an
	 * identical one is unfinished, and one whose answer went with the last test's looper never
	 * finishes); no login dialog, main screen, debug console or advertising id; the app pointed at
	 * the stand-in.
	 */
	public static Application newProcess() {
		// Joined first, so a load begun by the previous Application's onCreate does not run on
		// while the statics below are reset.
		historyLoaded();
		// The flag is written both before and after the call, so the call starts from false and
		// the next activity sees false whatever the call left in it.
		setStatic(MainActivity.class, "singletonsCleared", false);
		MainActivity.clearSingletonClasses();
		setStatic(MainActivity.class, "singletonsCleared", false);
		MainActivity.instance = null;
		// Stopped while the old instance is still reachable through getInstance; once the field is
		// nulled on the next line, the old queue could no longer be reached.
		VolleyImageCache.getInstance().getRequestQueue().stop();
		setStatic(VolleyImageCache.class, "instance", null);
		SideMenuView.categories = null;
		LoginDialog.setLoginVisible(false);
		InitActivity.advertisingId = null;
		// The console singleton is dropped and its statics are put back to their starting values,
		// so a console opened in one test does not carry into the next.
		setStatic(DebugConsole.class, "instance", null);
		DebugConsole.debugEnabled = false;
		DebugConsole.baseAvailMem = -1;
		// Pointing the app at the server uses the current Application, and the cache is then
		// initialized with that same Application.
		Application app = pointAtServer();
		VolleyImageCache.initialize(app);
		// Taken last, after the app points at the server, so received counts only what the test
		// itself causes from here on.
		mark = server().requests.size();
		return app;
	}

	/**
	 * Writes a static field through reflection, private or not; a wrong field name fails at once
	 * as IllegalStateException.
	 */
	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the search history load that the Application's onCreate started. */
	public static void historyLoaded() {
		// Finds the thread by name among all live threads; if none is found, the load has already
		// ended and nothing is waited for. Each join waits at most 5000 ms, so a stuck load does
		// not hang the test but is simply not waited on.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("initThread".equals(t.getName())) {
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Points the app at the stand-in, as the test screen's domain choice does. */
	public static Application pointAtServer() {
		Application app = RuntimeEnvironment.getApplication();
		// The same call serverWith makes for its own server, so calling this after serverWith
		// points the app back at the shared one.
		TestModeManager.getInstance().applyDomain(app, server().host());
		// Granted on the Robolectric shadow, so permission checks for these pass without any
		// prompt to answer.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return app;
	}

	/** The requests the app sent to a path since newProcess. */
	public static List<ShopServer.Received> received(String path) {
		// Skips by count, not by time: entries before mark belong to earlier tests. Before any
		// newProcess, mark is 0 and every logged request is seen.
		return server().requests.stream().skip(mark).filter(r -> r.path.equals(path)).collect(Collectors.toList());
	}

	/** A WebView's GET of url from the stand-in: the page it answers, its Set-Cookie stored as a WebView stores it. */
	public static String load(String url) throws Exception {
		// The HttpURLConnection does the GET in place of a WebView; the first getHeaderField call
		// sends the request, so the cookie is stored before the body is read.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A single header value is read, so when an answer sets several cookies only one of them
		// is stored.
		if (connection.getHeaderField("Set-Cookie") != null) {
			CookieManager.getInstance().setCookie(url, connection.getHeaderField("Set-Cookie"));
		}
		// For codes of 400 and up, getInputStream throws, so the error stream gives the page
		// instead; a 404's body, for example, is still returned as text.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			// Decoded as UTF-8 whatever charset the answer declares.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A stand-in server of its own, on the shipped data changed by the test, pointed at by the app. */
	public static ShopServer serverWith(Consumer<JsonObject> change) throws Exception {
		JsonObject data;
		// Starts from the catalog resource bundled with ShopServer, so each call changes a fresh
		// copy and never an earlier test's changes.
		try (Reader in = new InputStreamReader(ShopServer.class.getResourceAsStream("/shopserver/catalog.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		change.accept(data);
		// The changed data goes to a temp file because ShopServer.start is given a path string.
		Path file = Files.createTempFile("catalog", ".json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		ShopServer own = ShopServer.start(0, file.toString());
		servers.add(own);
		// From here the app asks this server; the next newProcess or pointAtServer points it back
		// at the shared one.
		TestModeManager.getInstance().applyDomain(RuntimeEnvironment.getApplication(), own.host());
		return own;
	}

	/** Stops the servers of serverWith. */
	public static void stopServers() {
		// The shared server keeps running; only serverWith servers are stopped and forgotten.
		servers.forEach(ShopServer::stop);
		servers.clear();
	}

	/** A new process started from the launcher until InitActivity hands over; the Intent it hands MainActivity. */
	public static Intent startUp() {
		return startUp(null);
	}

	/**
	 * The same, with a member's session (when given) in the WebView cookie store as the stand-in's
	 * login page leaves it, so every request of the app sends it.
	 */
	public static Intent startUp(String session) {
		// Reset first, so the cookie lands in the fresh app's store and the request mark leaves
		// out earlier tests.
		newProcess();
		if (session != null) {
			// Path=/ makes the cookie match every path on the server's origin.
			CookieManager.getInstance().setCookie(site(), ShopServer.SESSION_COOKIE + "=" + session + "; Path=/");
		}
		// later is true, so an update dialog is answered with Later and start-up goes on to
		// MainActivity.
		Intent next = finishStartUp(launch().get(), true);
		assertNotNull("start-up reaches MainActivity", next);
		return next;
	}

	/** The app started from the launcher, on its main screen. */
	public static ActivityController<MainActivity> startApp() {
		return startMain(startUp());
	}

	/** A finger's tap on the middle of a view, dispatched from the window as the screen gets it. */
	public static void tap(View view) {
		// Runs whatever falls due within 700 ms of looper time before touching, so the tap meets
		// the screen as it stands after that work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		int[] xy = new int[2];
		// Window coordinates suit events sent to the root view; x, y is the view's centre.
		// Example: a 100x40 view at (20, 300) is tapped at (70, 320).
		view.getLocationInWindow(xy);
		float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = view.getRootView();
		// Down and up share one down time, and the up's event time is 50 ms later. Sending through
		// the root lets parents' touch handling run as on a device.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The view posts its click on ACTION_UP, so the looper is idled for the click to run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts InitActivity as the launcher does. */
	public static ActivityController<InitActivity> launch() {
		// A MAIN/LAUNCHER intent naming InitActivity, as a home screen sends; setup takes the
		// activity through create, start and resume.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), InitActivity.class.getName());
		return Robolectric.buildActivity(InitActivity.class, intent).setup();
	}

	/**
	 * The device's part while the start-up runs: the one-time push consent answered "Allow" and,
	 * if later, an update dialog "Later"; the Intent InitActivity started, or null.
	 */
	public static Intent finishStartUp(InitActivity init, boolean later) {
		// At most three rounds; each waits for a next activity or a dialog, then answers one
		// dialog. Example: consent, then update, then handover uses all three, while a start-up
		// with no dialog leaves after the first wait.
		for (int answers = 0; answers < 3 && nextStarted(init) == null; answers++) {
			// Each wait runs up to 20000 ms of real time. The update dialog counts only when later
			// is true, so with later false such a dialog stays showing and the wait runs to its
			// timeout.
			idleUntil(() -> nextStarted(init) != null || dialogWith(R.string.message_approval) != null
					|| later && dialogWith(R.string.message_later) != null, 20000);
			// Both are looked up again because the wait may have ended on either; consent is
			// answered first when both show.
			Dialog consent = dialogWith(R.string.message_approval), update = later ? dialogWith(R.string.message_later) : null;
			if (consent != null) {
				consent.findViewById(R.id.btnAlertApply).performClick();
			} else if (update != null) {
				update.findViewById(R.id.btnAlertCancel).performClick();
			}
		}
		// Null when nothing was started after the rounds, for example when a dialog was left
		// unanswered.
		return nextStarted(init);
	}

	/** Starts MainActivity with the intent the start-up sequence handed it. */
	public static ActivityController<MainActivity> startMain(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** A showing dialog with this text (a button's, say), or null. */
	public static Dialog dialogWith(int text) {
		// The resource text in the current configuration; hidden dialogs and those without the
		// text are passed over, and the first match in shown order wins.
		String string = RuntimeEnvironment.getApplication().getString(text);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The text must equal one visible TextView's trimmed text exactly; a substring does
			// not match.
			if (dialog.isShowing() && visibleTexts(dialog.getWindow().getDecorView()).contains(string)) {
				return dialog;
			}
		}
		return null;
	}

	/** Idles the main looper until the condition holds; false after the timeout. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		// Uses wall-clock time, not looper time, since answers posted from background threads need
		// real time to arrive.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			// Each round runs what is queued on the main looper and then checks; the 20 ms sleep
			// gives other threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a timeout, returning false without a last check.
				return false;
			}
		}
		// One last idle and check after the deadline, so an answer posted during the final sleep
		// still counts.
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** Idles the main looper for this real time (answers from Volley's threads come in). */
	public static void idleFor(long ms) {
		// A condition that never holds makes idleUntil use its whole time; its false result is
		// ignored.
		idleUntil(() -> false, ms);
	}

	/** Moves the main looper's clock on, running what falls due (the sub-browser shows after 250 ms, say). */
	public static void idle(long ms) {
		// Unlike idleFor, moves the looper clock at once with no real waiting, so background
		// threads get no extra time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next activity an activity started, or null. */
	public static Intent nextStarted(Activity activity) {
		// peek leaves the intent on the shadow's stack, so later calls and awaitStarted still see
		// it.
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** Waits until the activity type is the latest one started, and takes that intent. */
	public static Intent awaitStarted(Activity activity, Class<?> type) {
		// The latest started intent must be of this class; while a different one is on top, the
		// wait goes on until 10000 ms and the assert fails.
		assertTrue(idleUntil(() -> nextStarted(activity) != null
				&& type.getName().equals(nextStarted(activity).getComponent().getClassName()), 10000));
		// get removes the intent, so the next call sees whatever was started after it.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The URL the in-app browser was last asked to load, without the query. */
	public static String browserPage() {
		WebView webView = BrowserManager.getInstance().getCurrentWebView();
		// Null when there is no current WebView or when it has loaded nothing.
		String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
		return url == null ? null : url.split("\\?")[0];
	}

	/** The texts of the visible TextViews (buttons included) under a view, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	/**
	 * Depth-first, with a parent before its children; a view that is not VISIBLE hides its whole
	 * subtree, even children that are visible.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank texts are dropped and the rest trimmed, so padding spaces do not break
			// dialogWith's exact match.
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
