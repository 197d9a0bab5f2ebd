/*
 * Every layout after a size or data change throws away all rows and asks the adapter for new ones
 * with no convertView, placing each one after the previous row plus the divider width. Scrolling
 * uses the view's own scrollX, kept between 0 and maxScrollX by scrollTo. A GestureDetector that
 * sees each touch before the rows moves it, and flings run through a Scroller stepped in
 * computeScroll.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import cn.com.lorlelin.mobile.Resources2;

/**
 * List that lays the adapter's rows out side by side, left to right, and scrolls horizontally.
 * A tap on a row reports that row's view to the OnItemClickListener. Rows are built again when
 * the adapter or the view's size changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private Drawable divider;
	private int dividerWidth;
	/**
	 * Rightmost scroll offset, recomputed in onLayout. It is 0 until the first layout, so any
	 * scroll before then stays at 0.
	 */
	private int maxScrollX;
	/**
	 * Set by the observer and cleared in onLayout, so rows are rebuilt at the next layout even
	 * when the size is unchanged.
	 */
	private boolean dataChanged;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, Resources2.Styleable.HorizontalListView);
		divider = a.getDrawable(Resources2.Styleable.HorizontalListView_android_divider);
		dividerWidth = a.getDimensionPixelSize(Resources2.Styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		setWillNotDraw(false);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Claims the gesture from the parent once it moves more sideways than vertically,
				// so an enclosing vertical scroller does not intercept it.
				if (getParent() != null && Math.abs(distanceX) > Math.abs(distanceY)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, which scrolls further right;
				// scrollTo clamps the result.
				scrollTo(getScrollX() + (int) distanceX, 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling, with negative velocity, must
				// increase scrollX.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap to content coordinates, e.g. a tap at x 100 with scrollX 250
				// picks the row whose span holds 350.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// The child index equals the adapter position, because onLayout adds every
						// row in order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		scrollTo(0, 0);
		dataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Only rows already laid out can be selected. The row's left edge goes to the view's left,
		// clamped by scrollTo.
		if (position >= 0 && position < getChildCount()) {
			scrollTo(getChildAt(position).getLeft(), 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!changed && !dataChanged) {
			return;
		}
		dataChanged = false;
		removeAllViewsInLayout();
		int x = getPaddingLeft();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, params, true);
			// The width is unconstrained unless the row asks for an exact size. The height fills
			// the inner height for MATCH_PARENT and is capped by it for WRAP_CONTENT.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + dividerWidth;
		}
		if (count > 0) {
			// No divider follows the last row. With 4 rows 300 px wide, a 10 px divider and a 1000
			// px view without padding, x = 1230 and maxScrollX = 230; with 3 rows, x = 920 and
			// maxScrollX = 0.
			x -= dividerWidth;
		}
		maxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
		// Re-clamps the current offset in case the content became shorter.
		scrollTo(getScrollX(), 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, maxScrollX)), 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (divider != null && dividerWidth > 0) {
			// Draws in the gap to the right of each row except the last, on top of the rows
			// themselves.
			for (int i = 0; i < getChildCount() - 1; i++) {
				View child = getChildAt(i);
				divider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + dividerWidth, getHeight() - getPaddingBottom());
				divider.draw(canvas);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = gestureDetector.onTouchEvent(ev);
		// The base dispatch still runs, so rows receive their taps; the event counts as handled if
		// either side took it.
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming ACTION_DOWN keeps the rest of the gesture coming to this view.
		return true;
	}
}
