/*
 * configure leaves the WebView it is given unchanged.
 */
package skt.tmall.mobile.dialog;

import android.webkit.WebView;

public class WebViewUtil {

    public static void configure(WebView webView) {
        // Nothing is configured.
    }
}
