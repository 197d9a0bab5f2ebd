/*
 * ViewPager that neither intercepts nor handles touch while swipeEnabled is false, so paging by
 * touch stops; when it is true, both calls go to ViewPager unchanged.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomImageViewPager extends ViewPager {

	private boolean swipeEnabled = true;

	public CustomImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return swipeEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeEnabled ? super.onTouchEvent(event) : false;
	}

}
