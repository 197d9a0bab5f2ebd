package cn.com.lorlelin.mobile.test;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The test mode: opens the test screen and keeps the server domain chosen there. The domain is
 * stored in the app's preferences (the same ones PreferenceHelper uses) and outlives a restart;
 * ServerConfig builds every API URL on it.
 */
public class TestModeManager {

	/**
	 * Preference key of the chosen domain, e.g. "localhost:8080".
	 */
	private static final String KEY_TEST_DOMAIN = "STRING_TEST_MODE_DOMAIN";

	private static TestModeManager instance = null;

	public static synchronized TestModeManager getInstance() {
		if (instance == null) {
			instance = new TestModeManager();
		}
		return instance;
	}

	/**
	 * Opens TestActivity.
	 */
	public void enterTestMode(Context context) {
		context.startActivity(new Intent(context, TestActivity.class));
	}

	/**
	 * Whether text is the password whose SHA-256 digest, in lower-case hex, is given. The app keeps
	 * only the digests of its test-mode passwords.
	 */
	public static boolean matchesPassword(String text, String sha256Hex) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
			return String.format("%064x", new BigInteger(1, digest)).equals(sha256Hex);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void applyDomain(Context context, String domain) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_TEST_DOMAIN, domain).commit();
	}

	/**
	 * The stored domain when one was chosen, else the given host.
	 */
	public String resolveHost(Context context, String host) {
		String domain = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_TEST_DOMAIN, null);
		return TextUtils.isEmpty(domain) ? host : domain;
	}
}
