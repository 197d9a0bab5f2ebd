/*
 * Keeps a row of indicator views in step with a ViewPager. On each page selection it gives the
 * previously marked child normalDrawable and the child at position modulo the child count
 * selectedDrawable, then remembers that index. Only onPageSelected does any work; the drawable ids
 * come from the caller.
 */
package cn.com.lorlelin.mobile.banner2;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

public class PageIndicatorListener implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ViewGroup indicatorContainer;
	private int currentIndex;
	private int selectedDrawable;
	private int normalDrawable;

	public PageIndicatorListener(ViewPager viewPager,
			ViewGroup indicatorContainer, int selectedDrawable,
			int normalDrawable) {
		this.viewPager = viewPager;
		this.indicatorContainer = indicatorContainer;
		this.currentIndex = 0;
		this.selectedDrawable = selectedDrawable;
		this.normalDrawable = normalDrawable;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Position 5 with 4 children marks child 1; an empty container would make this modulo
		// divide by zero.
		int mod = position % this.indicatorContainer.getChildCount();
		if (this.indicatorContainer.getChildAt(currentIndex) != null) {
			this.indicatorContainer.getChildAt(currentIndex).setBackgroundResource(normalDrawable);
		}

		if (this.indicatorContainer.getChildAt(mod) != null) {
			this.indicatorContainer.getChildAt(mod).setBackgroundResource(selectedDrawable);
		}

		currentIndex = mod;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
