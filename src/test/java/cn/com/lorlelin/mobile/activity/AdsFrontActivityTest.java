package cn.com.lorlelin.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.intro.InitActivity;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.setting.SettingActivity;
import cn.com.lorlelin.mobile.test.TestModeManager;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AdsFrontActivityTest {

	private static final String DISMISSED = "STRING_LAST_ADVERTISING_DISPLAY_DATE";
	private static final List<ShopServer> servers = new ArrayList<>();

	/**
	 * Starts the app as the launcher does in a new process (the app's singletons cleared as when its
	 * process ends), against the server the test-mode domain names; the device's part: push consent
	 * "allow", an optional update "later". Shared by this tests.
	 */
	public static MainActivity startApp() {
		MainActivity.clearSingletonClasses2();
		ActivityController<InitActivity> init = AppRun.launch();
		while (AppRun.idleUntil(() -> AppRun.nextStarted(init.get()) != null || showing() != null, 20000) && AppRun.nextStarted(init.get()) == null) {
			Dialog d = showing();
			boolean update = init.get().getString(R.string.update_msg).equals(((TextView) d.findViewById(R.id.txtAlertMessage)).getText().toString());
			d.findViewById(update ? R.id.btnAlertCancel : R.id.btnAlertApply).performClick();
		}
		return AppRun.startMain(AppRun.nextStarted(init.get())).get();
	}

	/** Waits until the activity type is the latest one started, and takes that intent. */
	public static Intent awaitStarted(Activity activity, Class<?> type) {
		assertTrue(AppRun.idleUntil(() -> AppRun.nextStarted(activity) != null
				&& type.getName().equals(AppRun.nextStarted(activity).getComponent().getClassName()), 10000));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Dialog showing() {
		return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).findFirst().orElse(null);
	}

	/** A stand-in server of its own, on the shipped data changed by the test, pointed at by the app. */
	public static ShopServer serverWith(Consumer<JsonObject> change) throws Exception {
		JsonObject data;
		try (Reader in = new InputStreamReader(ShopServer.class.getResourceAsStream("/shopserver/catalog.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		change.accept(data);
		Path file = Files.createTempFile("catalog", ".json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		ShopServer server = ShopServer.start(0, file.toString());
		servers.add(server);
		TestModeManager.getInstance().applyDomain(RuntimeEnvironment.getApplication(), server.host());
		return server;
	}

	/** Stops the servers of serverWith, and drops the preload that the app may have read from them. */
	public static void stopServers() {
		MainActivity.clearSingletonClasses2();
		servers.forEach(ShopServer::stop);
		servers.clear();
	}

	@After
	public void tearDown() {
		stopServers();
	}

	private static String day(int offset, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** What checkAdvertising hands MainActivity: the ad URL, or null for no ad. */
	private static String[] checkAdvertising() {
		String[] result = new String[1];
		boolean[] answered = new boolean[1];
		AdsFrontActivity.checkAdvertising(url -> {
			result[0] = url;
			answered[0] = true;
		});
		assertTrue(AppRun.idleUntil(() -> answered[0], 10000));
		return result;
	}

	@Test
	public void adOpensAtStartAndNotTodayIsStored() {
		AppRun.pointAtServer();
		MainActivity main = startApp();
		Intent ad = awaitStarted(main, AdsFrontActivity.class);
		String link = "http://" + AppRun.server().host() + "/page/event/welcome";
		assertEquals(link, ad.getStringExtra("AD_URL_TO_OPEN"));

		AdsFrontActivity front = Robolectric.buildActivity(AdsFrontActivity.class, ad).setup().get();
		assertEquals(link, shadowOf((WebView) front.findViewById(R.id.wv_ads_front)).getLastLoadedUrl());
		front.findViewById(R.id.checkbox_daily_visible).performClick();
		front.findViewById(R.id.ads_front_btn_close).performClick();
		assertEquals(day(0, "yyyyMMdd"), PreferenceHelper.getString(DISMISSED, null));
		assertEquals(MainActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
		assertTrue(front.isFinishing());
	}

	@Test
	public void adLinksGoToSchemesDialerOrMainActivity() {
		AppRun.pointAtServer();
		Intent ad = new Intent().putExtra("AD_URL_TO_OPEN", "http://" + AppRun.server().host() + "/page/event/welcome");
		AdsFrontActivity front = Robolectric.buildActivity(AdsFrontActivity.class, ad).setup().get();
		WebView web = front.findViewById(R.id.wv_ads_front);

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://user/setup");
		assertEquals(SettingActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0123456");
		assertEquals(Intent.ACTION_DIAL, shadowOf(front).getNextStartedActivity().getAction());
		String product = "http://" + AppRun.server().host() + "/product/120";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, product);
		assertEquals(product, shadowOf(front).getNextStartedActivity().getStringExtra("URL_TO_OPEN_IN_WEBVIEW"));
		assertTrue(front.isFinishing());
	}

	@Test
	public void adShowsOnlyInsideItsDateWindow() throws Exception {
		String format = "yyyyMMdd HH:mm:ss";
		String[][] windows = {{day(-1, format), day(1, format)}, {day(-2, format), day(-1, format)}, {day(1, format), day(2, format)}};
		for (String[] window : windows) {
			ShopServer server = serverWith(data -> {
				data.getAsJsonObject("frontAd").addProperty("startDate", window[0]);
				data.getAsJsonObject("frontAd").addProperty("endDate", window[1]);
			});
			String expected = window == windows[0] ? "http://" + server.host() + "/page/event/welcome" : null;
			assertEquals(window[0] + " - " + window[1], expected, checkAdvertising()[0]);
		}
	}

	@Test
	public void adIsSkippedWithoutARequestOnTheDayItWasDismissed() {
		AppRun.pointAtServer();
		int asked = AppRun.server().received("/api/main/inAppPop.do").size();
		PreferenceHelper.setString(DISMISSED, day(0, "yyyyMMdd"));
		assertNull(checkAdvertising()[0]);
		assertEquals(asked, AppRun.server().received("/api/main/inAppPop.do").size());

		PreferenceHelper.setString(DISMISSED, day(-1, "yyyyMMdd"));
		assertEquals("http://" + AppRun.server().host() + "/page/event/welcome", checkAdvertising()[0]);
		assertEquals(asked + 1, AppRun.server().received("/api/main/inAppPop.do").size());
	}
}
