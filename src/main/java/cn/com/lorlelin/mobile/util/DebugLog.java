/*
 * Static wrappers around android.util.Log that skip any call whose tag or message is null or
 * empty. Error logging always goes through; debug, info, verbose and warn print only while
 * debugEnabled is true.
 */
package cn.com.lorlelin.mobile.util;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {

	/**
	 * Off by default, so only the error methods produce output until a caller sets this to true.
	 */
	public static boolean debugEnabled = false;
	public static boolean logEnabled = true;

	public static void error(String tag, String msg) {
		if(!isBlank(tag, msg))
			Log.e(tag, msg);
	}

	public static void errorWithThrowable(String tag, String msg, Throwable tr) {
		if(!isBlank(tag, msg))
			Log.e(tag, msg, tr);
	}

	public static void debugOrTrace(String tag, String msg, boolean bTrace) {
		if(debugEnabled) {
			// With bTrace set, a new Throwable is attached so that Log.d also prints the current
			// call stack.
			if(bTrace) {
				if(!isBlank(tag, msg))
					Log.d(tag, msg, new Throwable());
			} else {
				if(!isBlank(tag, msg))
					Log.d(tag, msg);
			}
		}
	}

	public static void debug(String tag, String msg) {
		if(!isBlank(tag, msg))
			debugOrTrace(tag, msg, false);
	}

	public static void info(String tag, String msg) {
		if(debugEnabled) {
			if(!isBlank(tag, msg))
				Log.i(tag, msg);
		}
	}

	public static void verbose(String tag, String msg) {
		if(debugEnabled) {
			if(!isBlank(tag, msg))
				Log.v(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if(debugEnabled) {
			if(!isBlank(tag, msg))
				Log.w(tag, msg);
		}
	}

	private static boolean isBlank(String tag, String msg) {
		boolean bReturn = false;
		// TextUtils.isEmpty treats null and "" alike, while a message made only of spaces still
		// counts as non-blank.
		if(TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg))
			bReturn = true;

		return bReturn;
	}
}
