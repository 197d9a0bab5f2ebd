/*
 * Measures a TextView by wrapping its text itself. layoutLines splits the text on newlines, breaks
 * each piece to the width inside the padding with Paint.breakText, and adds one line height per
 * produced line. onMeasure uses that summed height. When maxLines is 1, the width is the measured
 * line width plus padding, or the spec width if a positive LinearLayout weight is set. Once the
 * line count reaches getMaxLines, the text is replaced by the lines gathered so far.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CTextView extends TextView {
	private class TextBounds {
		public int width;
		public int height;
	};

	private int availableWidth = 0;
	private List<String> lines = new ArrayList<String>();
	private Paint paint;
	private int savedWidth;
	private int savedHeight;

	public CTextView(Context context) {
		super(context);
	}

	public CTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Fills bounds and returns the last line height; a viewWidth of 0 or less lays out nothing and
	 * returns 0.
	 */
	private int layoutLines(String body, int viewWidth, TextBounds bounds) {
		paint = getPaint();
		paint.setTextSize(getTextSize());

		int textLines = 1;
		int lineWidth = 0;
		int lineHeight = 0;

		if (viewWidth > 0) {
			availableWidth = viewWidth - getPaddingLeft() - getPaddingRight();
			lines.clear();

			String[] bodyLines = body.split("\n");

			for (int j = 0; j < bodyLines.length; j++) {
				// An empty piece becomes a space, so a blank line still produces one line and adds
				// its height.
				if (bodyLines[j].length() == 0) {
					bodyLines[j] = " ";
				}
				int advance;
				do {
					advance = paint.breakText(bodyLines[j], true, availableWidth, null);

					if (advance > 0) {
						String line = bodyLines[j].substring(0, advance);
						lines.add(line);

						if (line.length() > 0) {
							lineWidth = (int) paint.measureText(line);
						}

						lineHeight = getLineHeight();

						if (lineWidth != 0 && bounds.width <= lineWidth) {
							bounds.width = lineWidth + getPaddingLeft() + getPaddingRight();
						}

						// Drops the consumed characters; the loop ends when breakText returns 0 on
						// the now-empty remainder.
						bodyLines[j] = bodyLines[j].substring(advance);
						bounds.height += lineHeight;

						if (textLines == getMaxLines()) {
							StringBuffer sb = new StringBuffer();

							for (String l : lines) {
								sb.append(l);
							}

							if (!sb.toString().equals(getText().toString())) {
								setText(sb.toString());
							}

							return lineHeight;
						} else {
							textLines++;
						}
					}

				} while (advance > 0);
			}
		}

		return lineHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getSize(heightMeasureSpec);
		TextBounds bounds = new TextBounds();
		layoutLines(this.getText().toString(), size, bounds);
		if (getMaxLines() == 1) {
			size = bounds.width;
			if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
				size = ((LinearLayout.LayoutParams) getLayoutParams()).weight > 0 ? MeasureSpec
						.getSize(widthMeasureSpec) : bounds.width;
				savedWidth = MeasureSpec.getSize(widthMeasureSpec);
				savedHeight = MeasureSpec.getSize(-1);
			}
		}
		setMeasuredDimension(size, bounds.height);
	}

	/**
	 * Reapplies the spec width saved during a single-line measure inside a LinearLayout, then asks
	 * for a new layout pass.
	 */
	public void applySavedSize() {
		setMeasuredDimension(savedWidth, savedHeight);
		requestLayout();
	}
}
