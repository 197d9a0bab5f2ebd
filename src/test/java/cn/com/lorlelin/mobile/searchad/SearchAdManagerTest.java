package cn.com.lorlelin.mobile.searchad;

import static cn.com.lorlelin.mobile.search.SearchActivityTest.last;
import static cn.com.lorlelin.mobile.search.SearchActivityTest.searches;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.search.RecentSearchManager;
import skt.tmall.mobile.history.BrowserManager;

/** Search ads in the top bar: the preload's, which a tap searches, and a page's, whose tap loads its link. */
@RunWith(RobolectricTestRunner.class)
public class SearchAdManagerTest {

	static boolean logged(String path, String name, String value) {
		// value.equals keeps a request without that parameter from matching, since param then
		// gives no equal value.
		return AppRun.server().received(path).stream().anyMatch(r -> value.equals(r.param(name)));
	}

	@Test
	public void adsShowInTheBarAndATapSearchesTheTextOrLoadsTheLink() throws Exception {
		MainActivity main = AppRun.startApp().get();
		TextView bar = main.findViewById(R.id.searchbar_btn_input);
		String preloadAd = bar.getText().toString();
		assertTrue(preloadAd, preloadAd.length() > 0);
		int before = searches().size();
		main.findViewById(R.id.searchbar_btn_search).performClick();
		assertTrue(AppRun.idleUntil(() -> searches().size() > before, 10000));
		// The search sends the ad text with its spaces removed.
		assertEquals(preloadAd.replace(" ", ""), last().param("kwd"));
		// An ad search is not recorded in the recent history.
		assertTrue(RecentSearchManager.getInstance().getRecentSearches().isEmpty());

		String host = "http://" + AppRun.server().host();
		BrowserManager.getInstance().loadUrlCurrent(host + "/page/event/spring-sale");
		WebView page = BrowserManager.getInstance().getCurrentWebView();
		JSONObject ad = new JSONObject().put("dispObjNm", "Coats").put("dispObjLnkUrl", host + "/page/event/coats");
		// The log URLs carry placeholders, and the view log below must arrive with {{name}} filled
		// by the ad's dispObjNm; the click log must arrive with {{link}} filled by its link.
		JSONObject payload = new JSONObject().put("viewLogUrl", host + "/log/view?n={{name}}")
				.put("clickLogUrl", host + "/log/click?l={{link}}").put("gnbBestSearchAdTxt", new JSONArray().put(ad));
		// The page's WebViewClient is given the ads URL directly, as though the page had navigated
		// to it.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://ads/searchKeywords/" + URLEncoder.encode(payload.toString(), "UTF-8"));
		assertEquals("Coats", bar.getText().toString());
		assertTrue(AppRun.idleUntil(() -> logged("/log/view", "n", "Coats"), 10000));

		main.findViewById(R.id.searchbar_btn_search).performClick();
		// Once a page has set an ad, the search button loads the ad's link in the browser instead
		// of searching.
		assertTrue(shadowOf(BrowserManager.getInstance().getCurrentWebView()).getLastLoadedUrl().startsWith(host + "/page/event/coats"));
		assertTrue(AppRun.idleUntil(() -> logged("/log/click", "l", host + "/page/event/coats"), 10000));
	}
}
