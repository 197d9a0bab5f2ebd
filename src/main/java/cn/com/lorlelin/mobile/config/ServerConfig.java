/*
 * Static session state read across the app. getHost asks TestModeManager on every call, so a
 * domain stored on the test screen applies to the next URL without a restart, and setHost only
 * changes the fallback. The URL builders delegate to ApiUrls, and replaceHost swaps every
 * occurrence of API_HOST in a URL for the resolved host.
 */
package cn.com.lorlelin.mobile.config;

import android.content.Context;

import cn.com.lorlelin.mobile.Mobile11stApplication;
import cn.com.lorlelin.mobile.category.model.ViewType;
import cn.com.lorlelin.mobile.test.TestModeManager;

import skt.tmall.mobile.history.ApiUrls;

/**
 * The server the app talks to, and app-wide settings of the session. The host in force is the
 * test-mode domain when one is stored (TestModeManager), else the host set at start; ApiUrls and
 * replaceHost put it in place of the shop's host.
 */
public class ServerConfig {

	/**
	 * The host written in ApiUrls.
	 */
	private static final String API_HOST = "m.shop.example";

	/**
	 * Fallback host used when no test domain is stored. It starts as API_HOST, so replaceHost
	 * leaves URLs as they are until setHost or a stored test domain says otherwise.
	 */
	private static String host = API_HOST;

	public static boolean debugMode = false;

	/**
	 * The sort code last chosen in a search result; a category opened from the side menu keeps it.
	 */
	public static String sortCode = null;

	/**
	 * When set, the next use of the sort code drops it instead.
	 */
	public static boolean clearSortCode = false;

	/**
	 * List or gallery display of the search results.
	 */
	public static ViewType viewMode = ViewType.Gallery;

	/**
	 * WebViews on a device whose model contains this text load without cache.
	 */
	public static String deviceModel = "SHW-M110S";

	/**
	 * Right padding, in dp, of the last button of the hybrid sub toolbar.
	 */
	public static float subToolbarRightPaddingDp = 10f;

	public static void setHost(String newHost) {
		host = newHost;
	}

	public static String getHost() {
		// Reads the preferences on each call, so Mobile11stApplication's context must already be
		// set.
		return TestModeManager.getInstance().resolveHost(Mobile11stApplication.getAppContext(), host);
	}

	/**
	 * The URL with ApiUrls' host put to the host in force.
	 */
	public static String replaceHost(String url) {
		// String.replace swaps every occurrence, not just the one in the authority. A URL without
		// API_HOST comes back unchanged.
		return url.replace(API_HOST, getHost());
	}

	/**
	 * The ApiUrls URL of the key, on the host in force.
	 */
	public static String toFinalUrl(String key) {
		return ApiUrls.getInstance().getUrl(key);
	}

	public static String buildUrl(String key, Context context) {
		return ApiUrls.getInstance().getUrl(key);
	}

	/**
	 * The preload URL, on the host in force.
	 */
	public static String buildDefaultUrl(Context context) {
		return ApiUrls.getInstance().getPreloadUrl();
	}
}
