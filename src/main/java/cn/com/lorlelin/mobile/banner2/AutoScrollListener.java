/*
 * Drives a banner pager: while running, it moves the InfiniteViewPager forward one virtual page
 * every 5000 ms, and as a page listener it moves the highlighted indicator dot to match the
 * selected page. The constructor starts the cycle only when there is more than one page and
 * autoPlay is set. start posts this runnable, run advances the pager and then posts itself again,
 * and stop or release cancels the pending post. The handler, the paused flag and currentIndex are
 * shared by the timer path and the page callbacks, and the Handler runs them on the thread that
 * constructed this listener.
 */
package cn.com.lorlelin.mobile.banner2;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.util.StringUtil;

import com.antonyt.infiniteviewpager.InfiniteViewPager;

public class AutoScrollListener implements ViewPager.OnPageChangeListener, Runnable {

	private InfiniteViewPager viewPager;
	private ViewGroup indicatorContainer;
	private int pageCount;
	private int currentIndex;
	private boolean autoPlay;
	private Handler handler;

	public AutoScrollListener(InfiniteViewPager viewPager,
			ViewGroup indicatorContainer, int pageCount, boolean autoPlay) {
		this.handler = new Handler();
		this.viewPager = viewPager;
		this.indicatorContainer = indicatorContainer;
		this.pageCount = pageCount;
		this.currentIndex = 0;
		this.autoPlay = autoPlay;

		// start auto scroll
		if (this.pageCount > 1 && isPaused() && this.autoPlay) {
			stop();
			start();
		}
	}

	// auto Scroll
	private boolean paused = true;

	public void start() {
		paused = false;
		try {
			// Runs run() once after 5000 ms; because run posts itself again, this single post
			// becomes the repeating loop.
			handler.postDelayed(this, 5000);
		} catch (NullPointerException e) {
			handler.removeCallbacks(this);
		}
	}

	public boolean isPaused() {
		return paused;
	}
	
	/**
	 * Unlike stop, this leaves paused unchanged and also detaches the listener from the pager, so
	 * no indicator updates arrive afterwards.
	 */
	public void release() {
		// remove page listener
		this.viewPager.removeOnPageChangeListener(this);

		// remove handler
		handler.removeCallbacks(this);
	}

	public void stop() {
		paused = true;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (this.viewPager != null) {
			if (!paused) {
				// The pager advances only when StringUtil.getEnabled() returns true; otherwise the
				// tick is skipped but the loop keeps being rescheduled below.
				if (StringUtil.getEnabled()) {
					int currentPosition = this.viewPager.getVirtualPosition();
					this.viewPager.setVirtualPosition(currentPosition + 1, true);
				}
			}

			// Removing before posting again keeps at most one pending callback, so ticks never
			// stack up and stay 5000 ms apart even if start was also called elsewhere.
			if (this.pageCount > 1 && this.autoPlay) {
				stop();
				start();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Maps the pager position onto a dot: position 7 with 3 dots gives 1. The container needs
		// at least one child, because the child count is the divisor.
		int mod = position % this.indicatorContainer.getChildCount();
		// Null checks skip an index that no longer has a child view.
		if (this.indicatorContainer.getChildAt(currentIndex) != null) {
			this.indicatorContainer
					.getChildAt(currentIndex)
					.setBackgroundResource(
							R.drawable.new_common_indicator_default);
		}

		if (this.indicatorContainer.getChildAt(mod) != null) {
			this.indicatorContainer.getChildAt(mod).setBackgroundResource(
					R.drawable.new_common_indicator_select);
		}

		currentIndex = mod;
	}
}
