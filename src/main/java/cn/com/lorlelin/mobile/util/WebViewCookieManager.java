/*
 * Connects java.net cookie handling to the Android WebView cookie store, so HTTP connections and
 * WebViews see the same cookies. put copies Set-Cookie and Set-Cookie2 response headers into the
 * WebView store. get builds a Cookie request header from it. The java.net store itself is not
 * exposed, and getCookieStore throws.
 */
package cn.com.lorlelin.mobile.util;

import android.annotation.TargetApi;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(9)
public class WebViewCookieManager extends CookieManager {

    /**
     * Holds the process-wide WebView cookie manager, which all reads and writes use.
     */
    private android.webkit.CookieManager webCookieManager;

    public WebViewCookieManager() {
        this(null, null);
    }

    public WebViewCookieManager(CookieStore store, CookiePolicy policy) {
        // The store argument is ignored and null is passed. Only the policy reaches the
        // superclass; cookies pass through the overrides below.
        super(null, policy);
        webCookieManager = android.webkit.CookieManager.getInstance();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        // Null input is ignored here, while get throws for the same case.
        if (uri == null || responseHeaders == null) {
            return;
        }

        String url = uri.toString();
        for (String headerKey : responseHeaders.keySet()) {
            // HttpURLConnection header maps use a null key for the status line.
            if (headerKey == null) {
                continue;
            }
            // Header names are matched case-insensitively, so "set-cookie" also counts.
            if (headerKey.equalsIgnoreCase("Set-Cookie2")
                    || headerKey.equalsIgnoreCase("Set-Cookie")) {
                for (String headerValue : responseHeaders.get(headerKey)) {
                    // Each header value is stored separately against the full request URL.
                    webCookieManager.setCookie(url, headerValue);
                }
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        // Check arguments.
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }

        // Get cookies for URI from WebView's cookie store.
        String url = uri.toString();
        Map<String, List<String>> cookieMap = new HashMap<String, List<String>>();
        // Returns the cookies for the URL as one string, or null when there are none.
        String cookies = webCookieManager.getCookie(url);
        if (cookies != null) {
            // Set cookie to the key "Cookie"
            cookieMap.put("Cookie", Arrays.asList(cookies));
        }

        return cookieMap;
    }

    @Override
    public CookieStore getCookieStore() {
        // Callers that need direct access to the store get UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
}
