/*
 * Builds a new 300 ms animation on each call, so no animation instance is shared between views.
 * Slides move vertically by the view's own height, and fades run between full and zero opacity.
 */
package skt.tmall.mobile.photoreview;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the camera screens: the bottom bars slide in from and out to the bottom edge, the
 * middle frame panel fades in and out.
 */
public class ReviewAnimations {

	private static final long DURATION = 300;

	public static Animation getBottomShowAnimation() {
		return slide(1f, 0f);
	}

	public static Animation getBottomHideAnimation() {
		return slide(0f, 1f);
	}

	public static Animation getEditBottomShowAnimation() {
		return slide(1f, 0f);
	}

	public static Animation getMidShowAnimation() {
		return fade(0f, 1f);
	}

	public static Animation getMidHideAnimation() {
		return fade(1f, 0f);
	}

	private static Animation slide(float fromY, float toY) {
		// Y values are fractions of the view's own height, where 1 is one full height below its
		// place. slide(1, 0) moves the view up into place, and slide(0, 1) moves it down out of
		// sight.
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(DURATION);
		return animation;
	}

	private static Animation fade(float from, float to) {
		Animation animation = new AlphaAnimation(from, to);
		animation.setDuration(DURATION);
		return animation;
	}
}
