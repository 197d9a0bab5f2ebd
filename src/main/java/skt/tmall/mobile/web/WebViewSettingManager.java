/*
 * Applies one shared set of WebView settings. These cover a JavaScript bridge named hybrid, the
 * app user agent, JavaScript, DOM and database storage, and a wide viewport. They also allow zoom
 * without on-screen zoom buttons and pick a cache policy from the device model. configure is the
 * entry point and uses removeZoomControls and the two path helpers.
 */
package skt.tmall.mobile.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

import cn.com.lorlelin.mobile.config.ServerConfig;
import skt.tmall.mobile.http.UserAgent;
import skt.tmall.mobile.hybrid.components.impl.HBBrowserJSBridge;

public class WebViewSettingManager {

    private static final String TAG = "acme-WebViewSettingManager";

    private static WebViewSettingManager instance = null;

    public static WebViewSettingManager getInstance() {
        if (instance == null)
            instance = new WebViewSettingManager();
        return instance;
    }

    private WebViewSettingManager() {
    }

    /**
     * On Honeycomb and later the zoom buttons are hidden through settings. On older versions the
     * WebView's getZoomButtonsController is found by reflection and its container hidden, and any
     * failure there is only logged.
     */
    @SuppressLint("NewApi")
    public void removeZoomControls(WebView webView) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setDisplayZoomControls(false);
        } else {
            try {
                final Method method = webView.getClass().getMethod("getZoomButtonsController");
                final ZoomButtonsController controller = (ZoomButtonsController) method.invoke(webView, (Object[]) null);

                controller.getContainer().setVisibility(View.GONE);
            } catch (RuntimeException e) {
                Log.e(TAG, "Fail to removeZoomControls", e);
            } catch (Exception e) {
                Log.e(TAG, "Fail to removeZoomControls", e);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configure(WebView webView) {
        // Every page this WebView loads can call a new HBBrowserJSBridge from JavaScript as
        // window.hybrid.
        webView.addJavascriptInterface(new HBBrowserJSBridge(), "hybrid");

        WebSettings webSettings = webView.getSettings();

        UserAgent.getInstance().applyUserAgent(webView);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setDatabasePath(getDatabaseDirectory(webView));

        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollbarOverlay(true);
        removeZoomControls(webView);

        // Upper-casing uses a fixed locale, so the model match does not depend on the device
        // language. Devices whose model contains ServerConfig.deviceModel never use the cache. All
        // others get an app cache of 8 * 1024 * 1024 = 8,388,608 bytes with the default cache
        // mode.
        String model = Build.MODEL.toUpperCase(Locale.KOREA);
        if (model.contains(ServerConfig.deviceModel)) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(getAppCachePath(webView));
            webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    /**
     * getDatabasePath("webview") names a file inside the app's databases folder; its parent's
     * parent is the app data directory, and that directory is what is returned as the WebView
     * database path.
     */
    private String getDatabaseDirectory(WebView webView) {
        Context context = webView.getContext();
        context = context.getApplicationContext();
        File file = context.getDatabasePath("webview");
        File parentFile = file.getParentFile();
        return parentFile.getParent();
    }

    /**
     * Returns the application cache dir path, or null when the context or its cache dir is null.
     */
    private String getAppCachePath(WebView webView) {
        Context context = webView.getContext();
        context = context.getApplicationContext();
        String appCachePath = null;
        if (context != null && context.getCacheDir() != null) {
            appCachePath = context.getCacheDir().getPath();
        }
        return appCachePath;
    }
}
