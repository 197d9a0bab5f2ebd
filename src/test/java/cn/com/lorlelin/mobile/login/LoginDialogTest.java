package cn.com.lorlelin.mobile.login;

import static cn.com.lorlelin.mobile.AppRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.intro.MainActivity;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import skt.tmall.mobile.history.BrowserManager;

/**
 * The login dialog. The pages' side is played here: a page's link through the in-app browser's
 * WebViewClient, the hidden login WebView's request made to the stand-in, and the login page's
 * navigation to app://checklogin through the dialog's WebViewClient, or its alert through the
 * dialog's WebChromeClient.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

	private static void type(Dialog dialog, String email, String password) {
		((EditText) dialog.findViewById(R.id.mLoginUserId)).setText(email);
		((EditText) dialog.findViewById(R.id.mLoginPassword)).setText(password);
		dialog.findViewById(R.id.mButtonLogin).performClick();
		idle(100);
	}

	private static WebView hiddenWebView(Dialog dialog) {
		return (WebView) ((ViewGroup) dialog.findViewById(R.id.mHiddenWebviewBody)).getChildAt(0);
	}

	/** The text of the alert shown over the dialog, which is then closed with OK. */
	private static String alert() {
		Dialog alert = ShadowDialog.getLatestDialog();
		// Index 1 is taken as the message; the first visible text of the alert is skipped.
		String text = AppRun.visibleTexts(alert.getWindow().getDecorView()).get(1);
		alert.findViewById(R.id.btnAlertApply).performClick();
		return text;
	}

	@Test
	public void aLoginFromTheFormReachesTheShopEncodedAndCheckloginStoresTheMember() throws Exception {
		MainActivity main = AppRun.startApp().get();
		String host = "http://" + AppRun.server().host();
		BrowserManager.getInstance().loadUrl(main, host + "/page/tab/fashion");
		idle(300);
		WebView page = BrowserManager.getInstance().getCurrentBrowser().getWebView();
		// The browser's client takes over the cart link and opens the login instead of loading the
		// page.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, host + "/page/cart"));
		idle(100);
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof LoginDialog && login.isShowing());

		// Ticking auto-login adds keepLOGIN=on to the request and later sets INT_AUTOLOGIN_STATUS
		// to 1.
		login.findViewById(R.id.mCheckAutoLogin).performClick();
		// The password contains &, +, # and %, each of which would break the query unless
		// URL-encoded; it is checked against URLEncoder's form below.
		type(login, "carol@example.com", "c&r+l#5%");
		WebView hidden = hiddenWebView(login);
		String loginUrl = shadowOf(hidden).getLastLoadedUrl();
		// returnURL is the text between "returnURL=" (10 characters) and "&authMethod="; it stays
		// encoded, and once decoded it must be the cart page with the app's parameters.
		String returnUrl = loginUrl.substring(loginUrl.indexOf("returnURL=") + 10, loginUrl.indexOf("&authMethod="));
		assertTrue(URLDecoder.decode(returnUrl, "UTF-8").startsWith(host + "/page/cart?"));
		// The query order is fixed: returnURL, authMethod, email with @ as %40, ordScrtNO,
		// keepLOGIN, then further parameters.
		assertTrue(loginUrl, loginUrl.startsWith(host + "/login?returnURL=" + returnUrl
				+ "&authMethod=login&email=carol%40example.com&ordScrtNO=" + URLEncoder.encode("c&r+l#5%", "UTF-8") + "&keepLOGIN=on&"));

		// The hidden WebView's request, and the page it gets goes to app://checklogin/<member>
		String html = AppRun.load(loginUrl);
		Matcher next = Pattern.compile("href=\"(app://checklogin/[^\"]+)\"").matcher(html);
		assertTrue(html, next.find());
		assertTrue(shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, next.group(1)));
		idle(300);

		assertFalse(login.isShowing());
		assertFalse(LoginDialog.isLoginVisible());
		assertTrue(PreloadData.getInstance().isAuthenticated());
		assertEquals("Carol Wu", PreloadData.getInstance().getAuthJson().optString("name"));
		assertEquals(1, PreferenceHelper.getInt("INT_AUTOLOGIN_STATUS", 0));
		// After checklogin the browser loads the decoded return URL, the cart page first asked
		// for.
		assertEquals(URLDecoder.decode(returnUrl, "UTF-8"), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theFormAsksForTheEmailThenThePasswordDropsSpacesAndShowsTheShopsRefusal() throws Exception {
		MainActivity main = AppRun.startApp().get();
		LoginDialog.showLoginUrl(main, PreloadData.getInstance().getHomeUrl());
		idle(100);
		Dialog login = ShadowDialog.getLatestDialog();
		WebView hidden = hiddenWebView(login);

		// Empty and blank emails give the same message and a one-space password counts as empty;
		// none of these loads the hidden WebView.
		type(login, "", "secret");
		assertEquals("Please enter your email address.", alert());
		type(login, "   ", "secret");
		assertEquals("Please enter your email address.", alert());
		type(login, "bob@example.com", " ");
		assertEquals("Please enter your password.", alert());
		assertNull(shadowOf(hidden).getLastLoadedUrl());

		// Spaces inside and around both fields are removed before sending, as the asserted query
		// shows.
		type(login, " bob @example.com", "bob- pas ");
		String url = shadowOf(hidden).getLastLoadedUrl();
		assertTrue(url.contains("&authMethod=login&email=bob%40example.com&ordScrtNO=bob-pas&"));
		// The shop's page refuses the wrong password with an alert, which shows over the dialog
		Matcher refusal = Pattern.compile("alert\\('([^']*)'\\)").matcher(AppRun.load(url));
		assertTrue(refusal.find());
		// This JsResult ignores the answer; only the alert's text is checked.
		shadowOf(hidden).getWebChromeClient().onJsAlert(hidden, url, refusal.group(1), new JsResult(result -> { }));
		idle(100);
		assertEquals("Wrong e-mail or password.", alert());
		assertTrue(login.isShowing());
		// Closing with the back button leaves no dialog visible and no member stored.
		login.findViewById(R.id.mBtnBack).performClick();
		idle(100);
		assertFalse(login.isShowing() || LoginDialog.isLoginVisible());
		assertFalse(PreloadData.getInstance().isAuthenticated());
	}
}
