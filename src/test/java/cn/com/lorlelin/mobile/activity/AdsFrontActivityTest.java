/*
 * Tests the start-up front ad: MainActivity opens AdsFrontActivity with the ad URL; closing it
 * with the daily checkbox ticked stores today's date; its links are routed to screens, the dialer
 * or MainActivity; and checkAdvertising decides by the ad's date window and by that stored date.
 * Each test resets the app through AppRun, and servers built with changed catalog data are stopped
 * after every test.
 */
package cn.com.lorlelin.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.setting.SettingActivity;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AdsFrontActivityTest {

	/**
	 * Preference key under which closing with the checkbox stores the day, as yyyyMMdd.
	 */
	private static final String DISMISSED = "STRING_LAST_ADVERTISING_DISPLAY_DATE";

	@After
	public void tearDown() {
		AppRun.stopServers();
	}

	/**
	 * Formats now shifted by whole days in the JVM's time zone; offset -1 with yyyyMMdd gives
	 * yesterday's date.
	 */
	private static String day(int offset, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	/** What checkAdvertising hands MainActivity: the ad URL, or null for no ad. */
	private static String[] checkAdvertising() {
		// One-element arrays let the callback, which may run later on the main looper, write into
		// locals; answered tells a null URL apart from no answer yet.
		String[] result = new String[1];
		boolean[] answered = new boolean[1];
		AdsFrontActivity.checkAdvertising(url -> {
			result[0] = url;
			answered[0] = true;
		});
		// Fails if no answer arrives within 10000 ms.
		assertTrue(AppRun.idleUntil(() -> answered[0], 10000));
		return result;
	}

	@Test
	public void adOpensAtStartAndNotTodayIsStored() {
		MainActivity main = AppRun.startApp().get();
		Intent ad = AppRun.awaitStarted(main, AdsFrontActivity.class);
		String link = "http://" + AppRun.server().host() + "/page/event/welcome";
		assertEquals(link, ad.getStringExtra("AD_URL_TO_OPEN"));

		AdsFrontActivity front = Robolectric.buildActivity(AdsFrontActivity.class, ad).setup().get();
		assertEquals(link, shadowOf((WebView) front.findViewById(R.id.wv_ads_front)).getLastLoadedUrl());
		// Ticked before close; the stored-date check below depends on it.
		front.findViewById(R.id.checkbox_daily_visible).performClick();
		front.findViewById(R.id.ads_front_btn_close).performClick();
		assertEquals(day(0, "yyyyMMdd"), PreferenceHelper.getString(DISMISSED, null));
		assertEquals(MainActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
		assertTrue(front.isFinishing());
	}

	@Test
	public void adLinksGoToSchemesDialerOrMainActivity() {
		AppRun.newProcess();
		Intent ad = new Intent().putExtra("AD_URL_TO_OPEN", "http://" + AppRun.server().host() + "/page/event/welcome");
		AdsFrontActivity front = Robolectric.buildActivity(AdsFrontActivity.class, ad).setup().get();
		WebView web = front.findViewById(R.id.wv_ads_front);

		// Calls the WebViewClient directly, as the WebView would for a tapped link; each kind of
		// URL is checked by the activity it starts.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://user/setup");
		assertEquals(SettingActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0123456");
		assertEquals(Intent.ACTION_DIAL, shadowOf(front).getNextStartedActivity().getAction());
		String product = "http://" + AppRun.server().host() + "/productdetail/120";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, product);
		assertEquals(product, shadowOf(front).getNextStartedActivity().getStringExtra("URL_TO_OPEN_IN_WEBVIEW"));
		assertTrue(front.isFinishing());
	}

	@Test
	public void adShowsOnlyInsideItsDateWindow() throws Exception {
		String format = "yyyyMMdd HH:mm:ss";
		// Three windows around now: one day either side (ad expected), one that ended yesterday,
		// and one that starts tomorrow.
		String[][] windows = {{day(-1, format), day(1, format)}, {day(-2, format), day(-1, format)}, {day(1, format), day(2, format)}};
		AppRun.newProcess();
		for (String[] window : windows) {
			// Each window gets its own server, and the app is pointed at it, so the check reads
			// that window's data.
			ShopServer server = AppRun.serverWith(data -> {
				data.getAsJsonObject("frontAd").addProperty("startDate", window[0]);
				data.getAsJsonObject("frontAd").addProperty("endDate", window[1]);
			});
			// Only the first window, compared by identity, expects the ad URL, built with this
			// server's host.
			String expected = window == windows[0] ? "http://" + server.host() + "/page/event/welcome" : null;
			assertEquals(window[0] + " - " + window[1], expected, checkAdvertising()[0]);
		}
	}

	@Test
	public void adIsSkippedWithoutARequestOnTheDayItWasDismissed() {
		AppRun.newProcess();
		// Counted against newProcess's mark; the equal count below shows no request went out while
		// the stored date is today.
		int asked = AppRun.server().received("/api/main/inAppPop.do").size();
		PreferenceHelper.setString(DISMISSED, day(0, "yyyyMMdd"));
		assertNull(checkAdvertising()[0]);
		assertEquals(asked, AppRun.server().received("/api/main/inAppPop.do").size());

		// Yesterday's date no longer blocks: the ad is asked for once more and its URL returned.
		PreferenceHelper.setString(DISMISSED, day(-1, "yyyyMMdd"));
		assertEquals("http://" + AppRun.server().host() + "/page/event/welcome", checkAdvertising()[0]);
		assertEquals(asked + 1, AppRun.server().received("/api/main/inAppPop.do").size());
	}
}
