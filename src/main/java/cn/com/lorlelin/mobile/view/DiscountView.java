/*
 * LinearLayout whose draw catches a StackOverflowError raised while drawing itself or its
 * children, logs it, and carries on instead of crashing.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class DiscountView extends LinearLayout {

	private String tag = "DiscountView";
    private int count = 0;
    private View temp_view = null;
	private Context context;

	public DiscountView(Context context)
	{
		super(context);
		this.context = context;
	}

	public DiscountView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

    @Override
    public void draw(Canvas canvas) 
    {
        try
        {
            // If the error hits partway through, what was already drawn stays on the canvas and
            // the rest of the frame is skipped.
            super.draw(canvas);
        }
        catch (StackOverflowError e)
        {
            Log.e(this.tag, "UI-StackOverFlow -> ignore further drawing");
        }
    }

}
