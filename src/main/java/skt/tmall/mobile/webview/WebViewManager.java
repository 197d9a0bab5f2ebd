/*
 * A single shared helper. register turns on cookie acceptance in the process-wide CookieManager
 * and, where the platform allows, third-party cookies for the given WebView.
 */
package skt.tmall.mobile.webview;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * Joins a plain WebView to the app's cookie handling, as ControlWebView does for its own views:
 * the WebView accepts cookies, third-party ones included.
 */
public class WebViewManager {

    private static WebViewManager instance = null;

    public static WebViewManager getInstance() {
        if (instance == null)
            instance = new WebViewManager();
        return instance;
    }

    private WebViewManager() {
    }

    public void register(WebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookie acceptance applies to the whole app. Third-party acceptance is set per WebView,
        // so each WebView needs its own register call.
        cookieManager.setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }
}
