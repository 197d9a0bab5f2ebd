/*
 * Keeps a horizontal row of TextView tabs in step with a ViewPager and draws the selection line
 * under them. setViewPager registers the page listener and builds the tabs through
 * notifyDataSetChanged. notifyDataSetChanged must run again whenever the adapter's pages change.
 * The listener's scroll and select callbacks update currentPosition and currentPositionOffset,
 * scroll the strip so the tab stays in view, and invalidate so onDraw can slide the indicator
 * between tabs. Subclasses can override getTabCount, getTabTitle, toTabPosition and onTabClick to
 * lay out a different set of tabs over the pages.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.Resources2;

/**
 * A row of tab titles over a ViewPager, one tab per adapter page titled by getPageTitle, with an
 * indicator line under the tab of the current page. A tab click goes to the page select listener
 * when one is set, otherwise it moves the pager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface PageSelectListener {
		void onSelectPage(int position);
	}

	/**
	 * One TextView per tab, in tab order. A child's index equals its tab position, and onDraw and
	 * scrollToChild rely on that.
	 */
	protected LinearLayout tabsContainer;
	protected ViewPager pager;
	/**
	 * Cached from getTabCount at the last rebuild. The bounds checks use it, not the container's
	 * child count.
	 */
	protected int tabCount;
	protected int currentPosition;
	/**
	 * How far, from 0 to 1, the pager has swiped from currentPosition's page toward the next one.
	 * onDraw moves the indicator by this fraction.
	 */
	protected float currentPositionOffset;
	private PageSelectListener pageSelectListener;

	private Paint rectPaint;
	private Paint dividerPaint;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	/**
	 * Pixels kept visible to the left of the target tab when scrolling, so the previous tab shows.
	 * It is not applied at the first tab when there is no offset.
	 */
	private int scrollOffset;
	private int tabBackgroundResId;
	private boolean shouldExpand;
	private boolean textAllCaps = true;
	private ColorStateList tabTextColor;
	/**
	 * The last scroll x requested. Repeated scroll callbacks with the same target then skip
	 * scrollTo.
	 */
	private int lastScrollX;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Swiping halfway from page 2 toward page 3 gives position 2 and offset 0.5, so the
			// strip scrolls half of tab 2's width past its left edge. The bounds check skips
			// positions the built tabs do not cover.
			currentPosition = toTabPosition(position);
			currentPositionOffset = positionOffset;
			if (tabCount > 0 && currentPosition < tabCount) {
				scrollToChild(currentPosition, (int) (positionOffset * tabsContainer.getChildAt(currentPosition).getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(toTabPosition(position));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport lets the container stretch to this view's width, so tabs with shouldExpand
		// can share it. setWillNotDraw(false) is needed because onDraw, where the indicator is
		// drawn, is skipped otherwise.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// Pixel defaults for this screen's density, used when the XML attributes are absent.
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		dividerPadding = dp(12);
		tabPadding = dp(16);
		scrollOffset = dp(52);

		// Each attribute falls back to the default set above. tabTextColor stays null when unset,
		// which leaves each TextView its own color.
		TypedArray a = context.obtainStyledAttributes(attrs, Resources2.Styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(Resources2.Styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(Resources2.Styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(Resources2.Styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(Resources2.Styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(Resources2.Styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(Resources2.Styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(Resources2.Styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		scrollOffset = a.getDimensionPixelSize(Resources2.Styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		tabBackgroundResId = a.getResourceId(Resources2.Styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
		shouldExpand = a.getBoolean(Resources2.Styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
		textAllCaps = a.getBoolean(Resources2.Styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		tabTextColor = a.getColorStateList(Resources2.Styleable.PagerSlidingTabStrip_pstsTabTextColor);
		a.recycle();

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		// Dividers are one dp wide. rectPaint gets its color just before each draw.
		dividerPaint.setStrokeWidth(dp(1));
	}

	private int dp(int value) {
		// Converts dp to pixels with the display density and truncates the result: at density 2.0,
		// dp(3) gives 6.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The pager must already have its adapter, because notifyDataSetChanged reads it at once.
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setPageSelectListener(PageSelectListener listener) {
		this.pageSelectListener = listener;
	}

	/** Builds the tabs again from the pager's adapter. */
	public void notifyDataSetChanged() {
		// Rebuilds from scratch, so old tabs and their click listeners are dropped. selectTab then
		// marks the pager's current item and scrolls to it.
		tabsContainer.removeAllViews();
		tabCount = getTabCount();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, getTabTitle(i));
		}
		currentPosition = toTabPosition(pager.getCurrentItem());
		selectTab(currentPosition);
	}

	/** The number of tabs: the adapter's page count. */
	protected int getTabCount() {
		return pager.getAdapter().getCount();
	}

	protected CharSequence getTabTitle(int position) {
		return pager.getAdapter().getPageTitle(position);
	}

	/** The tab that shows a pager position. */
	protected int toTabPosition(int pagerPosition) {
		// Returns the page index unchanged here. Every listener callback and the rebuild pass
		// through this, so an override changes them all together.
		return pagerPosition;
	}

	/** A click on the tab at position. */
	protected void onTabClick(int position) {
		// When a listener is set, the click goes only to it and the pager is not moved.
		if (pageSelectListener != null) {
			pageSelectListener.onSelectPage(position);
		} else {
			pager.setCurrentItem(position);
		}
	}

	protected void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setAllCaps(textAllCaps);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		if (tabTextColor != null) {
			tab.setTextColor(tabTextColor);
		}
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		if (tabBackgroundResId != 0) {
			tab.setBackgroundResource(tabBackgroundResId);
		}
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onTabClick(position);
			}
		});
		// Inserted at index position, so tabs must be added in order from 0. With shouldExpand,
		// each tab has zero width and weight 1, so the tabs split the strip equally; otherwise
		// each tab keeps its text width.
		tabsContainer.addView(tab, position, shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** Marks the tab at position selected and the others not. */
	protected void selectTab(int position) {
		// The selected state drives the tabTextColor state list. A position outside the tabs, such
		// as -1, deselects every tab and skips scrolling.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setSelected(i == position);
		}
		currentPosition = position;
		currentPositionOffset = 0;
		if (position >= 0 && position < tabCount) {
			scrollToChild(position, 0);
		}
		invalidate();
	}

	private void scrollToChild(int position, int offset) {
		// The target is the tab's left edge plus the swipe offset, moved left by scrollOffset
		// except at the very start. For example, tab left 300 with offset 0 and scrollOffset 156
		// gives 144. HorizontalScrollView clamps scrollTo to its range.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor, or when there is no valid current tab.
		if (isInEditMode() || tabCount == 0 || currentPosition < 0 || currentPosition >= tabCount) {
			return;
		}
		int height = getHeight();

		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// During a swipe, the indicator moves in a straight line between the edges of this tab and
		// the next. Offset 0.25, going from a tab at 0..200 to one at 200..320, gives 50..230.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		rectPaint.setColor(underlineColor);
		// The underline spans the full container width, so it also covers tabs scrolled out of
		// view.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of every tab except the last, inset by dividerPadding at
		// top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}
}
