/*
 * init must run before getInstance is used; it creates the sync manager and turns cookie
 * acceptance on once. Each setCookie builds its URL from ServerConfig.getHost at call time, so a
 * test-mode domain gets the cookies too.
 */
package cn.com.lorlelin.mobile.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.com.lorlelin.mobile.config.ServerConfig;

/**
 * Sets the app's own cookies (version, advertising id, OS) on the shop host in the WebView cookie
 * store, which API calls share through WebViewCookieManager.
 */
public class HCookieManager {

	private static HCookieManager instance = null;

	private final CookieManager cookieManager;

	private HCookieManager(Context context) {
		// The sync manager must exist before sync() is called below API 21.
		CookieSyncManager.createInstance(context);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
	}

	public static void init(Context context) {
		instance = new HCookieManager(context.getApplicationContext());
	}

	/**
	 * Returns null until init has run.
	 */
	public static HCookieManager getInstance() {
		return instance;
	}

	/**
	 * Stores name=value for the host in force and writes the cookie store through.
	 */
	public void setCookie(String name, String value) {
		// Plain http URL with path=/, so the cookie covers every path of that host, e.g. ("os",
		// "android") becomes "os=android; path=/". Neither the name nor the value is encoded.
		cookieManager.setCookie("http://" + ServerConfig.getHost(), name + "=" + value + "; path=/");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.flush();
		}
	}
}
