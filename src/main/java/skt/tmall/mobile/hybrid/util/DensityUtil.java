package skt.tmall.mobile.hybrid.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DensityUtil {

	/**
	 * This method converts dp (density independent pixels) unit to equivalent
	 * pixels depending on device density.
	 * 
	 * @param dp
	 *            Device independent pixels to convert.
	 * @param context
	 *            Context to get resources and device specific display metrics.
	 * @return A float value to represent px equivalent to dp depending on
	 *         device density.
	 */
	public static float dpToPx(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// 160 dpi is the baseline, so 10 dp at 480 dpi gives 30 px. The result is not rounded.
		return dp * (metrics.densityDpi / 160f);
	}

}
