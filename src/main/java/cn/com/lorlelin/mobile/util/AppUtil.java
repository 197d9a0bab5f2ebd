/*
 * init must run once with any Context. It reads the package info of the application context into a
 * new instance, which getInstance returns until init runs again. The static helpers need no
 * instance.
 */
package cn.com.lorlelin.mobile.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own package facts (version, installer), read once by init, plus small app-wide helpers.
 */
public class AppUtil {

	private static final String TAG = AppUtil.class.getSimpleName();
	private static AppUtil instance = null;

	/**
	 * False while a sub browser covers the native part of the main screen.
	 */
	private static boolean nativeVisible = true;

	/**
	 * These stay 0 and "" when the package lookup fails; versionName can still be null if the
	 * manifest sets none.
	 */
	private int versionCode = 0;
	private String versionName = "";
	private String installerPackageName = null;

	private AppUtil(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.error(TAG, "package info not found: " + e.getMessage());
		}
		// Read outside the try, so it is fetched even when the version lookup failed.
		installerPackageName = pm.getInstallerPackageName(context.getPackageName());
	}

	public static void init(Context context) {
		instance = new AppUtil(context.getApplicationContext());
	}

	/**
	 * Returns null until init has run.
	 */
	public static AppUtil getInstance() {
		return instance;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	/**
	 * Null when the app was not installed by a store.
	 */
	public String getInstallerPackageName() {
		return installerPackageName;
	}

	public static void setNativeVisible(boolean visible) {
		nativeVisible = visible;
	}

	/**
	 * Opens the dialer with a "tel:" URL.
	 */
	public static void callPhone(Context context, String telUrl) {
		try {
			// ACTION_DIAL only fills in the dialer and places no call. With no app to handle it,
			// the error is logged and nothing else happens.
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl)));
		} catch (ActivityNotFoundException e) {
			DebugLog.error(TAG, "no dialer for " + telUrl);
		}
	}

	/**
	 * The query parameters of a URL with their values as written, not decoded. A repeated key keeps
	 * its last value; a URL without '?' gives an empty map.
	 */
	public static Map<String, String> parseQueryParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int questionIndex = url.indexOf('?');
		if (questionIndex < 0) {
			return params;
		}

		// Everything after the first '?' is the query, so a later '?' stays part of a value.
		String query = url.substring(questionIndex + 1);
		int poundIndex = query.indexOf('#');
		// Cuts off a fragment, e.g. "a?x=1#top" gives x = "1".
		if (poundIndex >= 0) {
			query = query.substring(0, poundIndex);
		}

		for (String pair : query.split("&")) {
			int equalIndex = pair.indexOf('=');
			// Splits at the first '=', so "k=a=b" gives k = "a=b". A pair starting with '=' such
			// as "=5" is stored whole with value "", and empty pairs from "&&" are skipped.
			if (equalIndex > 0) {
				params.put(pair.substring(0, equalIndex), pair.substring(equalIndex + 1));
			} else if (pair.length() > 0) {
				params.put(pair, "");
			}
		}
		return params;
	}
}
