// Stand-in for the InfiniteViewPager library's pager: a ViewPager over an InfinitePagerAdapter, that starts in the
// middle of the virtual pages so it can page both ways: setRealPosition and setVirtualPosition move the pager,
// enablePaging and disablePaging turn swiping on and off.
package com.antonyt.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InfiniteViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		setRealPosition(0, false);
	}

	// The real index of the current page: the virtual position modulo the real count of an InfinitePagerAdapter.
	@Override
	public int getCurrentItem() {
		int realCount = getRealCount();
		return realCount > 0 ? super.getCurrentItem() % realCount : super.getCurrentItem();
	}

	public int getVirtualPosition() {
		return super.getCurrentItem();
	}

	// Moves to real page `item`, in the block of virtual pages that holds the middle one.
	public void setRealPosition(int item, boolean smoothScroll) {
		int realCount = getRealCount();
		if (realCount > 0) {
			int middle = getAdapter().getCount() / 2;
			super.setCurrentItem(middle - middle % realCount + item, smoothScroll);
		} else {
			super.setCurrentItem(item, smoothScroll);
		}
	}

	// Moves to virtual page `item`.
	public void setVirtualPosition(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	public void enablePaging() {
		pagingEnabled = true;
	}

	public void disablePaging() {
		pagingEnabled = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}

	private int getRealCount() {
		PagerAdapter adapter = getAdapter();
		return adapter instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) adapter).getRealCount() : 0;
	}
}
