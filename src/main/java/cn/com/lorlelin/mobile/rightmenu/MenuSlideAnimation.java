/*
 * Moves a menu to a given opening rate, either at once for drags or as an animation between two
 * rates. Each rate sets the menu's left margin and a dimmed container background whose color
 * follows the static lightBackground flag.
 */
package cn.com.lorlelin.mobile.rightmenu;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import cn.com.lorlelin.mobile.util.ScreenUtil;

public class MenuSlideAnimation extends Animation {
	public static boolean lightBackground = false;

	public static Animation startSlide(MenuContainer container, MenuView menu,
			boolean left, float targetRate) {
		Animation anim = new MenuSlideAnimation(container, menu, left, menu
				.getOpeningRate(), targetRate);
		anim.setInterpolator(new DecelerateInterpolator(3));
		// Duration scales with distance: sliding from 0.2 to 1 takes 600 * 0.8 = 480 ms, and equal
		// rates give zero.
		anim.setDuration((int) (600 * Math.abs(menu.getOpeningRate()
				- targetRate)));
		menu.clearAnimation();
		menu.startAnimation(anim);

		// The open flag is set to the target at the start, not when the animation ends, and only
		// an exact target of 1 counts as open.
		if (targetRate == 1)
			menu.setOpen(true);
		else
			menu.setOpen(false);

		return anim;
	}

	public static void setLightBackground(boolean light) {
		lightBackground = light;
	}

	public static void applySlideRate(MenuContainer container, MenuView menu,
			boolean left, float slideRate) {
		// Alpha is 0x80 at rate 1 and 64 at 0.5. The left menu sits at -width * (1 - rate), fully
		// off-screen at 0; the right one at screenWidth - width * rate.
		int alpha = (int) (0x80 * slideRate);
		if (lightBackground)
			container.setBackgroundColor(Color.argb(alpha, 0xff, 0xff, 0xff));
		else
			container.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menu
				.getLayoutParams();
		menu.setOpeningRate(slideRate);
		if (left)
			lp.leftMargin = (int) (-menu.getWidth() * (1 - slideRate));
		else
			lp.leftMargin = (int) (ScreenUtil
					.getScreenWidthInPixel(container.getContext()) - menu.getWidth()
					* slideRate);
		menu.requestLayout();
	}

	MenuContainer container;
	MenuView menuView;
	float targetRate;
	float startRate;
	boolean fromLeft;

	public MenuSlideAnimation(MenuContainer container, MenuView menu,
			boolean left, float from, float to) {
		this.container = container;
		this.menuView = menu;
		this.fromLeft = left;
		this.targetRate = to;
		this.startRate = from;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		float slideRate = startRate + (targetRate - startRate)
				* interpolatedTime;
		applySlideRate(container, menuView, fromLeft, slideRate);
	}

	@Override
	public boolean willChangeBounds() {
		return false;
	}
}
