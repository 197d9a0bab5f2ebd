/*
 * Blank means null or nothing left after trim, so "", "   " and null all give false.
 */
package skt.tmall.mobile.hybrid.util;

public class StringUtil {

	public static boolean isNotBlank(String str) {
		if (str == null || str.trim().length() == 0) {
			return false;
		}

		return true;
	}

}
