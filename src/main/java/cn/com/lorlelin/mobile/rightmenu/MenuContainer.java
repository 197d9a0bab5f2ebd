/*
 * Full-screen frame that hosts the side menus and turns touches into menu movement. While a menu
 * is open, onInterceptTouchEvent takes horizontal drags away from child views, and onTouchEvent
 * maps finger travel to an opening rate applied through MenuSlideAnimation, then snaps or closes
 * on release. A GestureDetector fed from both methods closes the menu on taps and flings, but only
 * for events arriving through onTouchEvent. Pixel thresholds come from OpenMenuManager's dp
 * constants, converted in initSizes.
 */
package cn.com.lorlelin.mobile.rightmenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MenuContainer extends FrameLayout {
	private GestureDetector gestureDetector;
	private int touchSlopPx;
	private int dragDistancePx;
	private int flingThresholdPx;
	private long downTime;
	private float downX;
	private float lastX;
	private float openingRateAtDown;
	/**
	 * Set true on every onInterceptTouchEvent call and false in onTouchEvent while a menu is open;
	 * the gesture listener ignores taps and flings while it is true.
	 */
	private boolean scrolling = false;
	private int scrollCount = 0;

	boolean disallowIntercept = false;

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap outside the menu closes whichever menu is open
			boolean flag = false;
			if(scrolling){
				flag = false;				
			}else{
				if (OpenMenuManager.getInstance().isLeftMenuOpen())
					OpenMenuManager.getInstance().closeLeftMenu();
				if (OpenMenuManager.getInstance().isRightMenuOpen())
					OpenMenuManager.getInstance().closeRightMenu();
				flag = true;
			}
			
			return flag;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;

			// A fling counts only when its horizontal speed in px per second exceeds
			// flingThresholdPx, and only a fling toward the menu's hidden side closes it: leftward
			// for the left menu, rightward for the right.
			if (!scrolling && !disallowIntercept)
				if (Math.abs(velocityX) > flingThresholdPx) {
					if (OpenMenuManager.getInstance().isLeftMenuOpen()
							&& velocityX < 0)
						OpenMenuManager.getInstance().closeLeftMenu();
					if (OpenMenuManager.getInstance().isRightMenuOpen()
							&& velocityX > 0)
						OpenMenuManager.getInstance().closeRightMenu();

					result = true;
				}

			return result;
		}

	}

	public MenuContainer(Context context) {
		super(context);

		initSizes();
	}

	/**
	 * Converts the dp settings to pixels for this display; touchSlopDp 50 at density 2 gives a 100
	 * px slop. Must run before any touch arrives, since it also creates the gesture detector.
	 */
	public void initSizes() {
		touchSlopPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				OpenMenuManager.touchSlopDp, getContext().getResources()
						.getDisplayMetrics());
		dragDistancePx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				OpenMenuManager.dragDistanceDp, getContext().getResources()
						.getDisplayMetrics());
		flingThresholdPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				OpenMenuManager.flingThresholdDp, getContext().getResources()
						.getDisplayMetrics());

		gestureDetector = new GestureDetector(getContext(),
				new GestureListener());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean result = false;

		scrolling = true;

		gestureDetector.onTouchEvent(e);

		// A down event is not intercepted, so taps reach the menu's views. The down time and x are
		// kept for the quick-swipe test on release.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
			downX = lastX = e.getX();
			scrollCount = 0;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			scrollCount++;
			// Interception needs the second or later move since the down and more than touchSlopPx
			// of travel from the last recorded x; the opening rate is captured then so
			// onTouchEvent drags relative to it.
			if (Math.abs(e.getX() - lastX) > touchSlopPx && scrollCount > 1) {
				result = true;
				lastX = e.getX();
				if (OpenMenuManager.getInstance().getOpenMenu() != null)
					openingRateAtDown = OpenMenuManager.getInstance()
							.getOpenMenu().getOpeningRate();
			} else
				result = super.onInterceptTouchEvent(e);
		} else {
			result = super.onInterceptTouchEvent(e);
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches are consumed only while a menu is open; otherwise returning false lets them pass
		// on.
		if (OpenMenuManager.getInstance().isLeftMenuOpen()
				|| OpenMenuManager.getInstance().isRightMenuOpen()) {
			scrolling = false;
			if (!gestureDetector.onTouchEvent(e)
					&& e.getAction() == MotionEvent.ACTION_DOWN) {
				lastX = e.getX();
				if (OpenMenuManager.getInstance().getOpenMenu() != null)
					openingRateAtDown = OpenMenuManager.getInstance()
							.getOpenMenu().getOpeningRate();
			}

			if (e.getAction() == MotionEvent.ACTION_MOVE) {
				boolean left = true;
				float rate = 0;

				if (OpenMenuManager.getInstance().isLeftMenuOpen()) {
					left = true;
					// Finger travel is scaled by dragDistancePx: with 500 px and the left menu
					// starting fully open, moving 100 px left gives 1 + (-100 / 500) = 0.8. The
					// right menu uses the opposite direction.
					rate = openingRateAtDown
							+ (e.getX() - lastX)
							/ dragDistancePx;
				} else {
					left = false;
					rate = openingRateAtDown
							+ (lastX - e.getX())
							/ dragDistancePx;
				}

				if (rate > 1)
					rate = 1;
				else if (rate < 0)
					rate = 0;

				OpenMenuManager.getInstance().getOpenMenu().clearAnimation();
				MenuSlideAnimation.applySlideRate(this, OpenMenuManager
						.getInstance().getOpenMenu(), left, rate);
			}

			if (e.getAction() == MotionEvent.ACTION_UP
					|| e.getAction() == MotionEvent.ACTION_CANCEL) {
				boolean left = true;
				if (OpenMenuManager.getInstance().isLeftMenuOpen())
					left = true;
				else
					left = false;

				MenuView menu = OpenMenuManager.getInstance().getOpenMenu();

				// Quick swipe closes the menu, otherwise snap to the nearest state
				if (System.currentTimeMillis() - downTime < 300
						&& Math.abs(downX - e.getX()) > touchSlopPx) {
					float dx = e.getX() - downX;
					if (OpenMenuManager.getInstance().isLeftMenuOpen()
							&& dx < 0)
						OpenMenuManager.getInstance().closeLeftMenu();
					if (OpenMenuManager.getInstance().isRightMenuOpen()
							&& dx > 0)
						OpenMenuManager.getInstance().closeRightMenu();
				} else {
					if (menu != null)
						MenuSlideAnimation.startSlide(this, menu, left,
								menu.getOpeningRate() > 0.5f ? 1 : 0);
				}
			}
			return true;
		}

		return false;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// The call stack is scanned for any caller frame in android.widget.ScrollView, and such
		// requests are dropped, so a scroll view inside a menu cannot stop the container from
		// intercepting horizontal drags.
		StackTraceElement[] stacks = new Throwable().fillInStackTrace()
				.getStackTrace();
		for (int i = stacks.length - 1; i >= 1; --i) {
			if (stacks[i].getClassName().equals("android.widget.ScrollView")) {
				return;
			}
		}

		this.disallowIntercept = disallowIntercept;

		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}
}
