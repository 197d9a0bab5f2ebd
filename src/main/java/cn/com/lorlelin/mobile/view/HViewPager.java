/*
 * Both touch methods return false, so the pager neither takes touches from its pages nor scrolls
 * under a finger. Its page changes come from code such as setCurrentPage.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose page is changed only by code: dragging never changes the page.
 */
public class HViewPager extends ViewPager {

	public HViewPager(Context context) {
		super(context);
	}

	public HViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentPage(int position, boolean smoothScroll) {
		setCurrentItem(position, smoothScroll);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
