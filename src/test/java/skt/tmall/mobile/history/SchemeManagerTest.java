package skt.tmall.mobile.history;

import static cn.com.lorlelin.mobile.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.activity.AdsFrontActivity;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.home2.MainProductFragment;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.rightmenu.OpenMenuManager;
import cn.com.lorlelin.mobile.search.RecentKeyword;
import cn.com.lorlelin.mobile.search.RecentSearchManager;

/**
 * The app:// commands as pages send them: each row plays a page's navigation to the command through
 * that page's WebViewClient (the in-app browser's, or the front ad's before any browser is open)
 * and checks what the command's code sets out.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeManagerTest {

	/**
	 * The effect is read only after the command has run and the looper idled.
	 */
	interface Effect {
		Object get();
	}

	/**
	 * Set by the test and read by lastStarted, so lastStarted works only after the app has
	 * started.
	 */
	private static MainActivity main;
	public static final String host = AppRun.site();

	/** Opens a shop page in the in-app browser, as a link from a tab page does, and plays its load. */
	public static WebView openPage(String path) {
		// The shadow WebView only records the URL it is asked to load. loaded then plays the start
		// of the load, so the page has a history entry and its client has seen it.
		BrowserManager.getInstance().loadUrlCurrent(host + path);
		idle(500);
		WebView page = BrowserManager.getInstance().getCurrentWebView();
		loaded(page);
		return page;
	}

	/** The page the WebView was asked to load starts loading: its history entry, the client told. */
	public static String loaded(WebView page) {
		String url = shadowOf(page).getLastLoadedUrl();
		// Pushing the URL gives goBack and goForward real entries. onPageStarted gets a null
		// favicon. For host + "/page/two?appWidth=320" the path returned is "/page/two".
		shadowOf(page).pushEntryToHistory(url);
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		return Uri.parse(url).getPath();
	}

	public static void navigate(WebView page, String url) {
		// true means the client took the URL as a command instead of letting the WebView load it;
		// the URL is the failure message.
		assertTrue(url, shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
		idle(500);
	}

	static void row(WebView page, String command, Object expected, Effect effect) {
		navigate(page, command);
		assertEquals(command, expected, effect.get());
	}

	@Test
	public void eachCommandDoesWhatItsCodeSetsOut() {
		main = AppRun.startApp().get();
		// The ad activity is built from the intent the main screen started, so its WebView client
		// is available before any browser exists.
		Intent adIntent = AppRun.awaitStarted(main, AdsFrontActivity.class);
		AdsFrontActivity adActivity = Robolectric.buildActivity(AdsFrontActivity.class, adIntent).setup().get();
		WebView ad = (WebView) adActivity.findViewById(R.id.wv_ads_front);

		row(ad, "app://capture/edit", main.getString(R.string.message_disable_capture), () -> ShadowToast.getTextOfLatestToast());

		WebView page = openPage("/page/one");
		// The page two URL with appWidth=320 in its query is what external and the first share are
		// expected to send.
		String stripped = host + "/page/two?appWidth=320";
		row(page, "app://redirect/" + host + "/page/two", "/page/two", () -> loaded(page));
		// Back needs the two entries left by openPage and the redirect. Forward then returns to
		// page two.
		row(page, "app://history/back", "/page/one", () -> Uri.parse(page.getUrl()).getPath());
		row(page, "app://browser/forward", "/page/two", () -> Uri.parse(page.getUrl()).getPath());
		page.scrollTo(0, 300);
		// The page was scrolled to 300 first, so a scrollY of 0 shows that top moved it.
		row(page, "app://browser/top", 0, () -> page.getScrollY());
		row(page, "app://browser/reload", 1, () -> shadowOf(page).getReloadInvocations());
		// appLogout reloads as well, so the count goes from 1, after reload, to 2.
		row(page, "app://user/appLogout", 2, () -> shadowOf(page).getReloadInvocations());
		row(page, "app://browser/external", Intent.ACTION_VIEW + " " + stripped, () -> {
			Intent sent = lastStarted();
			return sent.getAction() + " " + sent.getDataString();
		});
		// The started intent wraps the send intent in EXTRA_INTENT, as a chooser does, and the
		// shared text is read from it.
		Effect shared = () -> {
			Intent share = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
			return share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT);
		};
		row(page, "app://share/page", Intent.ACTION_SEND + " " + stripped, shared);
		// With a hash-routed URL as the current history entry, share sends that URL with its hash
		// unchanged.
		shadowOf(page).pushEntryToHistory(host + "/page/two#/reviews?sort=new"); // the page routes by its hash
		row(page, "app://share/page", Intent.ACTION_SEND + " " + host + "/page/two#/reviews?sort=new", shared);
		row(page, "app://user/setup", "SettingActivity 10000", () -> {
			IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
			// Removing ".setting." from the short class name turns ".setting.SettingActivity" into
			// "SettingActivity"; 10000 is the request code expected.
			return sent.intent.getComponent().getShortClassName().replace(".setting.", "") + " " + sent.requestCode;
		});
		// %20 is decoded, so the keyword stored first is "Silk dress".
		row(page, "app://recent/add/Silk%20dress", "Silk dress",
				() -> RecentSearchManager.getInstance().loadRecentSearches(main).get(0).getKeyword());

		row(page, "app://ads/searchText/{\"gnbBestSearchAdTxt\":[{\"dispObjNm\":\"Spring sale\"}]}", true,
				() -> AppRun.visibleTexts(main.getWindow().getDecorView()).contains("Spring sale"));
		// searchKeywords must also request its viewLogUrl from the test server within 5000 and
		// show the ad text.
		row(page, "app://ads/searchKeywords/{\"viewLogUrl\":\"" + host + "/ad/scheme-view\",\"gnbBestSearchAdTxt\":[{\"dispObjNm\":\"Silk sale\"}]}", true,
				() -> AppRun.idleUntil(() -> !AppRun.server().received("/ad/scheme-view").isEmpty(), 5000)
						&& AppRun.visibleTexts(main.getWindow().getDecorView()).contains("Silk sale"));
		row(page, "app://photoReview/{\"satisfaction\":{\"options\":[]},\"title\":{\"satisfaction\":{}},\"content\":{},"
				+ "\"hiddenItems\":[{\"name\":\"prdNo\",\"value\":\"7\"}]}", "PhotoReviewActivity",
				() -> lastStarted().getComponent().getShortClassName().replace(".photoreview.", ""));
		// The layer URL is encoded into the JSON. The page must then be sent a script that sets
		// the ordNo field to the ordNo in that URL, 9.
		row(page, "app://orderListlayer/{\"layerURL\":\"" + Uri.encode(host + "/order?prdNm=Silk&prdNo=7&ordNo=9&ordPrdSeq=1") + "\"}", true,
				() -> shadowOf(page).getLastLoadedUrl().contains("document.getElementById(\"ordNo\").value=\"9\";"));
		row(page, "app://categorylayer/{\"layerURL\":\"" + Uri.encode(host + "/category#21") + "\"}", true,
				() -> OpenMenuManager.getInstance().isLeftMenuOpen());
		// The menu is closed so that later rows start with it shut.
		OpenMenuManager.getInstance().closeLeftMenu();
		row(page, "app://checklogin/{\"isAuthYn\":\"Y\",\"memID\":\"amy\",\"name\":\"Amy\"}", "Amy",
				() -> PreloadData.getInstance().isAuthenticated() ? PreloadData.getInstance().getAuthJson().optString("name") : null);
		// After cnelevenstlogin with an empty object, the app must not count as logged in.
		row(page, "app://cnelevenstlogin/{}", false, () -> PreloadData.getInstance().isAuthenticated());

		navigate(page, "app://redirect/" + host + "/productdetail/7");
		loaded(page);
		page.scrollTo(0, 300);
		row(page, "app://product/option/{\"enable\":\"true\"}", View.VISIBLE, () -> main.findViewById(R.id.drawerLayout).getVisibility());
		// The error is followed by loaded, which plays the next load, before repair must load the
		// product path again.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", host + "/productdetail/7");
		loaded(page);
		row(page, "app://browser/repair", "/productdetail/7", () -> Uri.parse(shadowOf(page).getLastLoadedUrl()).getPath());

		// The recognizer is registered so the speech intent resolves; voice must then start it for
		// result with request code 2001.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer());
		int searches = AppRun.server().received("/api/search/searchTotal.do").size();
		row(page, "app://code/voice", "VOICE Running shoes", () -> {
			IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH + " 2001", asked.intent.getAction() + " " + asked.requestCode);
			Intent spoken = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Running shoes")));
			// Returning the spoken text must start a search, and the newest recent keyword must
			// carry the VOICE source.
			shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, spoken);
			assertTrue(AppRun.idleUntil(() -> AppRun.server().received("/api/search/searchTotal.do").size() > searches, 5000));
			RecentKeyword last = RecentSearchManager.getInstance().getRecentSearches().get(0);
			return last.getSource() + " " + last.getKeyword();
		});

		// The ad's client switches pager pages: Beauty to 2 and Fashion to 1, with home and
		// homeOnly back to 0. Alternating them makes each change visible.
		row(ad, "app://gopage/Beauty", 2, () -> MainProductFragment.instance.getViewPager().getCurrentItem());
		row(ad, "app://move/home", 0, () -> MainProductFragment.instance.getViewPager().getCurrentItem());
		row(ad, "app://gopage/Fashion", 1, () -> MainProductFragment.instance.getViewPager().getCurrentItem());
		row(ad, "app://move/homeOnly", 0, () -> MainProductFragment.instance.getViewPager().getCurrentItem());
		// appLogin must finish the ad activity.
		row(ad, "app://user/appLogin", true, () -> adActivity.isFinishing());
	}

	/** The activity the main screen started last (for a result or not); older ones are dropped. */
	static Intent lastStarted() {
		Intent last = shadowOf(main).getNextStartedActivity();
		// The empty loop drains the older intents, so the next row sees only what it starts.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		return last;
	}

	/**
	 * The only ResolveInfo fields set are the package and class names of a speech recognizer
	 * activity.
	 */
	static ResolveInfo recognizer() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "speech.example";
		info.activityInfo.name = "speech.example.Recognizer";
		return info;
	}
}
