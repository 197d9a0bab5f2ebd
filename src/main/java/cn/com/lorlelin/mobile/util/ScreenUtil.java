/*
 * init must run before any call with a null context, and before isTablet, which always reads the
 * kept metrics.
 */
package cn.com.lorlelin.mobile.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels. init keeps the application's display metrics for the calls that have no
 * Context.
 */
public class ScreenUtil {

	private static DisplayMetrics metrics = null;

	public static void init(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	private static DisplayMetrics getMetrics(Context context) {
		return context != null ? context.getResources().getDisplayMetrics() : metrics;
	}

	/**
	 * With a null context, the metrics kept by init are used.
	 */
	public static int getScreenWidthInPixel(Context context) {
		return getMetrics(context).widthPixels;
	}

	public static int getScreenHeightInPixel(Context context) {
		return getMetrics(context).heightPixels;
	}

	/**
	 * Scales a size drawn for a screen baseWidth pixels wide to the width of this screen, e.g. 359
	 * of 720 on a 1080 px screen gives 538.
	 */
	public static int scaleToScreenWidth(Context context, int size, int baseWidth) {
		// Multiplies before dividing, so integer division truncates only once: 1080 * 359 =
		// 387720, and 387720 / 720 = 538.
		return getScreenWidthInPixel(context) * size / baseWidth;
	}

	/**
	 * A tablet has a shorter screen side of at least 600 dp.
	 */
	public static boolean isTablet() {
		int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
		// A 1080 px short side at density 3 is 360 dp, a phone; a 1600 px short side at density 2
		// is 800 dp, a tablet.
		return shortSide / metrics.density >= 600;
	}
}
