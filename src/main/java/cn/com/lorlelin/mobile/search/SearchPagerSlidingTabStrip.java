/*
 * Maps pager positions onto a fixed tab count, so the strip shows realViewPagerCount tabs however
 * many pages the pager holds. setPreviousPosition and setRealViewPagerCount must be called before
 * setViewPager, which moves the pager without animation before the base class binds to it.
 */
package cn.com.lorlelin.mobile.search;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.lorlelin.mobile.view.HViewPager;
import cn.com.lorlelin.mobile.view.PagerSlidingTabStrip;

/**
 * The tabs of the search board (recent, popular). Pager positions are taken modulo the real page
 * count, and the board starts on the page of its previous position, which is the recent page. A
 * tab click hides the keyboard and shows that page.
 */
public class SearchPagerSlidingTabStrip extends PagerSlidingTabStrip {

	private int previousPosition;
	/**
	 * Must be at least 1, because toTabPosition divides by it. With 2, pager position 5 selects
	 * tab 1.
	 */
	private int realViewPagerCount = 1;
	private SearchBoardControl searchBoardControl;

	public SearchPagerSlidingTabStrip(Context context) {
		super(context);
	}

	public SearchPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPreviousPosition(int previousPosition) {
		this.previousPosition = previousPosition;
	}

	public void setRealViewPagerCount(int realViewPagerCount) {
		this.realViewPagerCount = realViewPagerCount;
	}

	public void setSearchBoardControl(SearchBoardControl searchBoardControl) {
		this.searchBoardControl = searchBoardControl;
	}

	public void setViewPager(HViewPager pager) {
		// Set before super.setViewPager, so the strip binds with the right page already selected.
		pager.setCurrentItem(toTabPosition(previousPosition), false);
		super.setViewPager(pager);
	}

	@Override
	protected int getTabCount() {
		return realViewPagerCount;
	}

	@Override
	protected int toTabPosition(int pagerPosition) {
		return pagerPosition % realViewPagerCount;
	}

	@Override
	protected void onTabClick(int position) {
		if (searchBoardControl != null) {
			searchBoardControl.hideKeyboard(null);
		}
		super.onTabClick(position);
	}
}
