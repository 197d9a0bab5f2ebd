/*
 * Builds the pair of horizontal slide animations used to show and hide a popup. Both move the view
 * one full parent width over 600 ms with a strong deceleration, so it enters from the right edge
 * and leaves toward it.
 */
package skt.tmall.mobile.popup;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class PopupAnimations {

	/**
	 * Default Slide-In Animation
	 */
	public static Animation createSlideInAnimation() {
		// X goes from one parent width (off-screen right) to 0, and Y stays at 0; the slide-out
		// animation reverses the X values.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,	0.0f);
		anim.setDuration(600);
		anim.setInterpolator(new DecelerateInterpolator(3.0f));
		return anim;
	}
	
	/**
	 * Default Slide-Out Animation
	 */
	public static Animation createSlideOutAnimation() {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,	0.0f);
		anim.setDuration(600);
		anim.setInterpolator(new DecelerateInterpolator(3.0f));
		return anim;
	}
}
