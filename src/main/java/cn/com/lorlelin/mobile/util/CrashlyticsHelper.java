/*
 * All output goes to DebugLog. setKey collects session keys in insertion order, and logException
 * appends them to the message and logs a new Exception, so the trace points at the caller.
 */
package cn.com.lorlelin.mobile.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Crash-report notes: keys that describe the session (e.g. the member id) and formatted log lines.
 * A reported exception is written with the keys in force and the caller's stack trace.
 */
public class CrashlyticsHelper {

	private static final String TAG = CrashlyticsHelper.class.getSimpleName();
	private static final Map<String, String> keys = new LinkedHashMap<String, String>();

	public static synchronized void setKey(String key, String value) {
		keys.put(key, value);
	}

	/**
	 * The message is a String.format pattern filled with args.
	 */
	public static void logInfo(String tag, String format, Object... args) {
		// Locale.US keeps number formatting fixed. A pattern that does not fit args throws from
		// String.format.
		DebugLog.info(tag, String.format(Locale.US, format, args));
	}

	public static void logError(String tag, String format, Object... args) {
		DebugLog.error(tag, String.format(Locale.US, format, args));
	}

	public static synchronized void logException(String message) {
		DebugLog.errorWithThrowable(TAG, message + " " + keys, new Exception(message));
	}
}
