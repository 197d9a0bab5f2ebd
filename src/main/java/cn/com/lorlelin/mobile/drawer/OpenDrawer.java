/*
 * Touches on the handle drive a single boolean, opened. animateTo flips it and then starts
 * HeightAnimation on the content, while close() flips it without animating. The listener's opened
 * and closed callbacks fire either from the animation's end or, for close(), at once.
 * onFinishInflate must run before any other method, because it finds handle and content by the ids
 * the constructor read from the SlidingDrawer attributes and takes openHeight from the content.
 */
package cn.com.lorlelin.mobile.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import cn.com.lorlelin.mobile.Resources2;
import cn.com.lorlelin.mobile.product.model.ProductOrderInfo;

/**
 * The product option drawer: a handle that stays at the bottom and a content panel above it. A tap
 * on the handle or a drag up opens the panel to the height its layout gives it, a tap or a drag
 * down closes it; the panel's height is animated by HeightAnimation. close() closes at once.
 */
public class OpenDrawer extends LinearLayout {

	public interface OnOpenDrawerListener {
		void onScrollStarted();
		void onDrawerOpened();
		void onDrawerClosed();
	}

	private static final long DURATION = 300;

	private int handleId;
	private int contentId;
	private View handle;
	private View content;
	/**
	 * Pixels taken from the content's layout height at inflate time; animateTo targets this value
	 * when opening.
	 */
	private int openHeight;
	private boolean opened = false;
	/**
	 * Y of the last ACTION_DOWN on the handle, in the handle's coordinates, compared with the
	 * ACTION_UP Y to tell a tap from a drag.
	 */
	private float downY;
	private OnOpenDrawerListener listener;
	private ProductOrderInfo data;

	public OpenDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, Resources2.Styleable.SlidingDrawer);
		setOrientation(a.getInt(Resources2.Styleable.SlidingDrawer_orientation, VERTICAL));
		handleId = a.getResourceId(Resources2.Styleable.SlidingDrawer_handle, 0);
		contentId = a.getResourceId(Resources2.Styleable.SlidingDrawer_content, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		// The content's layout height is its open height; the drawer starts closed.
		openHeight = content.getLayoutParams().height;
		// Set after reading openHeight, so the drawer is collapsed at its first layout; opened
		// starts false to match.
		content.getLayoutParams().height = 0;
		handle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// dy is negative when the finger moved up. With a slop of 16 px, dy = -40
					// opens, dy = 40 closes, and dy = 5 toggles.
					float dy = event.getY() - downY;
					// A tap toggles; a drag opens upwards and closes downwards.
					animateTo(Math.abs(dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop() ? !opened : dy < 0);
				}
				// Consuming every event keeps the handle receiving the ACTION_UP that follows its
				// ACTION_DOWN.
				return true;
			}
		});
	}

	public void setOnOpenDrawerListener(OnOpenDrawerListener listener) {
		this.listener = listener;
	}

	public int getContentHeight() {
		return content.getHeight();
	}

	/**
	 * Lifts the drawer by offset dp, above a bar shown at the bottom of the screen.
	 */
	public void setBottomOffset(int offset) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		// Converts dp to pixels, e.g. 50 dp at density 3 gives a 150 px bottom margin. The parent
		// must supply MarginLayoutParams for the cast to succeed.
		params.bottomMargin = (int) (offset * getResources().getDisplayMetrics().density);
		requestLayout();
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * Animates the content to its open height or to nothing; the listener hears the end only if
	 * the drawer is still that way then.
	 */
	private void animateTo(final boolean open) {
		// A request for the state already in force does nothing, e.g. a drag down on a closed
		// drawer starts no animation.
		if (opened == open) {
			return;
		}
		// Flipped before the animation starts, so isOpened and the next tap already see the target
		// state.
		opened = open;
		if (open && listener != null) {
			listener.onScrollStarted();
		}
		HeightAnimation.animateHeight(content, open ? openHeight : 0, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If another toggle or close() changed opened while the animation ran, this stale
				// end is not reported.
				if (opened == open && listener != null) {
					if (open) {
						listener.onDrawerOpened();
					} else {
						listener.onDrawerClosed();
					}
				}
			}
		}, DURATION);
	}

	/**
	 * Closes the drawer at once, as when the option bar is hidden or back is pressed.
	 */
	public void close() {
		if (!opened) {
			return;
		}
		opened = false;
		// Stops a running animation before the height is forced to 0. Should an open animation's
		// end still arrive, opened no longer matches, so it reports nothing.
		content.clearAnimation();
		HeightAnimation.setViewHeight(content, 0);
		if (listener != null) {
			listener.onDrawerClosed();
		}
	}

	/**
	 * Keeps the order data that the content shows.
	 */
	public void setData(ProductOrderInfo data) {
		this.data = data;
	}

	/**
	 * Lays the content out again after its data changed.
	 */
	public void refresh() {
		content.requestLayout();
		invalidate();
	}
}
