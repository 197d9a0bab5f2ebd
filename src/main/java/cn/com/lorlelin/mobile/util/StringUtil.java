/*
 * Static helpers for strings, URLs and WebViews: a default for empty or "null" text, URL decoding
 * that turns errors into "", rewriting one size segment in an image URL path, query and manifest
 * metadata lookup, and random picks.
 */
package cn.com.lorlelin.mobile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class StringUtil {

	public static boolean enabled = true;

	public static String defaultIfEmpty(String str, String resDefault) {
		// Treats null, blank text and the literal word "null" in any case as empty, so " NULL "
		// returns resDefault. A non-empty string is returned untrimmed.
		if (str == null || "null".equalsIgnoreCase(str.trim()) || "".equals(str.trim()) || str.trim().length() <= 0)
			str = resDefault;

		return str;
	}

	public static String removeSpaces(String str) {
		str = defaultIfEmpty(str, "");
		// Removes only the space character; tabs and newlines survive unless they sit at the ends,
		// where trim drops them.
		str = str.replace(" ", "").trim();
		return str;
	}

	public static String urlDecode(String param, String encode) {
		String res = "";
		try {
			// Any failure, such as a null param, a malformed escape or an unknown encoding, leaves
			// the result as "".
			res = URLDecoder.decode(param, encode);
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Concatenates the snippets in order without separators, so each needs its own trailing
	 * semicolon. The whole group runs once in a single setTimeout after 100 ms.
	 */
	public static void runDelayedJavascript(final WebView webView, String... js){
		StringBuffer sb = new StringBuffer();
		sb.append("javascript:setTimeout((function() {");
		for(int i=0;js!=null && i<js.length; i++){
			sb.append(js[i]);
		}
		sb.append("}), 100);");

		webView.loadUrl(sb.toString());
	}

	public static String resizeImageUrl(String url, int width, int height) {
		StringBuilder sb = new StringBuilder();
		StringBuilder remainingPath = new StringBuilder();

		if(url.startsWith("http://")) {
			url = url.replace("http://", "");
			sb.append("http://");
		}
		if(url.startsWith("https://")) {
			url = url.replace("https://", "");
			sb.append("https://");
		}

		// Keep the host and the next two path segments, then replace the fourth segment with the size
		StringTokenizer st = new StringTokenizer(url, "/");
		if(st.hasMoreElements()) {
			sb.append(st.nextElement()).append("/");
		}
		if(st.hasMoreElements()) {
			sb.append(st.nextElement()).append("/");
		}
		if(st.hasMoreElements()) {
			sb.append(st.nextElement()).append("/");
		}
		if(st.hasMoreElements()) {
			st.nextElement();
			sb.append(width + "x" + height).append("/");
		}

		while(st.hasMoreElements()) {
			if(remainingPath.length() > 0) {
				remainingPath.append("/");
			}
			remainingPath.append(st.nextElement());
		}

		return sb.append(remainingPath.toString()).toString();
	}

	public static <T> T randomItem(List<T> items) {
		// An empty list gives randomInt(0, -1), which returns 0, and get(0) then throws
		// IndexOutOfBoundsException.
		return items.get(randomInt(0,	items.size()-1));
	}

	public static int randomInt(int min, int max) {
		// Both ends are inclusive: for min 1 and max 3 the product falls in [1, 4) and truncates
		// to 1, 2 or 3.
		return (int) (Math.random() * (max-min+1) + min);
	}

	/**
	 * Returns null when context or key is null, when the package info cannot be loaded, when there
	 * is no metadata Bundle, or when the stored value is not a String.
	 */
	public static String getMetaData(Context context, String key) {
		String value = null;

		if(context != null && key != null) {
			ApplicationInfo ai = null;

			try {
				ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			} catch(PackageManager.NameNotFoundException e) {
				//Could not load meta data
			}

			Bundle bundle = ai != null ? ai.metaData : null;

			if(bundle != null) {
				value = bundle.getString(key);
			}
		}

		return value;
	}

	public static Map<String, String> getQueryParams(String url) {
		Uri uri = Uri.parse(url);
		Map<String, String> map = new HashMap<>();

		try {
			// getQueryParameterNames throws for opaque URIs such as "mailto:x", which is caught
			// and gives an empty map. A key that repeats keeps only its first value.
			for (String paramKey: uri.getQueryParameterNames()) {
				String paramValue = uri.getQueryParameter(paramKey);
				map.put(paramKey, paramValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	public static boolean isEmptyUrl(String url) {
		return (url == null || "".equals(url) || "http://".equals(url.trim()));
	}

	public static void setEnabled(boolean isEnabled) {
		StringUtil.enabled = isEnabled;
	}

	public static boolean getEnabled() {
		return StringUtil.enabled;
	}
}
