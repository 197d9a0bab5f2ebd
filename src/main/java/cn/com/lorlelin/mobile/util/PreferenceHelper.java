/*
 * Every call fetches the default SharedPreferences afresh and commits each write synchronously on
 * the calling thread, so a getter right after a setter sees the value. Bitmaps are stored as
 * Base64 text so they fit a string preference.
 */
package cn.com.lorlelin.mobile.util;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import cn.com.lorlelin.mobile.Mobile11stApplication;

import java.io.ByteArrayOutputStream;

/**
 * The app's settings, kept in the default SharedPreferences of the application context. Usable
 * once Mobile11stApplication.onCreate has set that context. Writes are committed at once.
 */
public class PreferenceHelper {

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(Mobile11stApplication.getAppContext());
	}

	public static boolean hasKey(String key) {
		return getPreferences().contains(key);
	}

	public static void removeKey(String key) {
		getPreferences().edit().remove(key).commit();
	}

	public static String getString(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static void setString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static int getInt(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	public static void setInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}

	public static void setBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static void setLong(String key, long value) {
		getPreferences().edit().putLong(key, value).commit();
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public static Bitmap getBitmap(String key) {
		// A key that holds a non-string value makes getString throw ClassCastException.
		String encoded = getPreferences().getString(key, null);
		if (encoded == null) {
			return null;
		}

		byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
		// Also returns null when the stored bytes do not decode as an image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Stores the bitmap as Base64 PNG text. A null bitmap (a failed download) removes the key.
	 */
	public static void setBitmap(String key, Bitmap bitmap) {
		if (bitmap == null) {
			removeKey(key);
			return;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so a quality of 100 has no effect. The Base64 text is about four thirds
		// of the PNG size.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		setString(key, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
	}
}
