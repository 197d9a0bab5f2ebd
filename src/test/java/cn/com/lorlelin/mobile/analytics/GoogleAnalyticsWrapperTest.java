/*
 * Checks what one browsing session reports. After the app starts and a product page loads in the
 * in-app browser, the tracker's sent hits must include the main screen view and a view-product
 * event. The App Indexing client must hold a view for the page's app URI. An open_native_browser
 * link must leave the app through an ACTION_VIEW intent.
 */
package cn.com.lorlelin.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.appindexing.AppIndexingManager;
import cn.com.lorlelin.mobile.intro.MainActivity;
import skt.tmall.mobile.history.BrowserManager;

/**
 * The analytics calls of a session, read from the stand-ins: the hits Google Analytics' tracker sent
 * and the App Indexing views left open.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsWrapperTest {

	@Test
	public void theScreenAViewedProductAndItsAppIndexViewAreReportedAndOpenNativeBrowserGoesOutside() throws Exception {
		// The tracker's sent list is taken before start-up; its size then marks where this test's
		// hits begin.
		List<Map<String, String>> hits = GoogleAnalytics.getInstance(AppRun.pointAtServer()).newTracker("UA-XXXXXXXX-X").sent;
		int before = hits.size();
		MainActivity main = AppRun.startApp().get();
		BrowserManager.getInstance().loadUrl(main, "http://" + AppRun.server().host() + "/page/tab/fashion");
		AppRun.idleFor(300);
		WebView web = BrowserManager.getInstance().getCurrentBrowser().getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		String product = "http://m.store.example/productdetail/Wool-Coat-120";
		// Page start and finish are driven by hand on the client, as the WebView would report
		// loading the product URL.
		client.onPageStarted(web, product, null);
		client.onPageFinished(web, product);

		List<String> sent = new ArrayList<>();
		for (Map<String, String> hit : hits.subList(before, hits.size())) {
			// Each hit becomes its type plus the screen name for a screenview, or
			// category/action/label for an event, for example event viewProductEvent/120/ followed
			// by the lower-cased URL.
			sent.add(hit.get("&t") + " " + (hit.get("&t").equals("screenview") ? hit.get("&cd") : hit.get("&ec") + "/" + hit.get("&ea") + "/" + hit.get("&el")));
		}
		assertTrue(sent.toString(), sent.contains("screenview " + MainActivity.class.getName()));
		assertTrue(sent.toString(), sent.contains("event " + GoogleAnalyticsWrapper.viewProductEvent + "/120/" + product.toLowerCase()));

		// The manager's client field is private, so it is read by reflection; the last view in its
		// list belongs to this page.
		Field field = AppIndexingManager.class.getDeclaredField("client");
		field.setAccessible(true);
		List<Object> views = ((GoogleApiClient) field.get(AppIndexingManager.getInstance())).views;
		Action view = (Action) views.get(views.size() - 1);
		assertEquals("android-app://" + main.getPackageName() + "/elevenstcn/loadurl/" + URLEncoder.encode(product, "UTF-8"), view.appUri.toString());

		String outside = "http://example.org/a?b=c";
		// true means the client handled the link instead of letting the WebView load it; the
		// decoded outside URL is what the intent carries.
		assertTrue(client.shouldOverrideUrlLoading(web, "elevenstcn://open_native_browser/" + URLEncoder.encode(outside, "UTF-8")));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(outside, opened.getDataString());
	}
}
