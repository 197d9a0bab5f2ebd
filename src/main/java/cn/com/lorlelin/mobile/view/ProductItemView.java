/*
 * Product tile for lists. It inflates a layout of thumbnail, item number, discount badge,
 * free-shipping and sold-out icons, title and prices, and keeps a reference to each child. The
 * cost in strikeCostView is drawn struck through, and drawing stops quietly if the view tree
 * overflows the stack.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;

public class ProductItemView extends LinearLayout {
	private Context context;
	private FadeInNetworkImageView thumbView;
	private TextView itemNoView,titleView,strikeCostView,costView,saleView;
	private DiscountView discountView;
	private ImageView freeShippingView;
	private ImageView soldoutThumbView;
	private View strikeLayout;
	private ViewGroup imageArea;
	private final String logTag = ProductItemView.class.getSimpleName();

	public ProductItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ProductItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflating with this as root adds the layout as children, so findViewById below looks
		// inside this view.
		inflate(context, R.layout.view_product_item, this);
		imageArea = (ViewGroup) findViewById(R.id.viewImgArea);
		thumbView = (FadeInNetworkImageView) findViewById(R.id.ivThumb);
		thumbView.setDefaultImageResId(R.drawable.no_img_01);
		itemNoView = (TextView) findViewById(R.id.ivItemNo);
		discountView = (DiscountView) findViewById(R.id.viewDiscnt);
		freeShippingView = (ImageView) findViewById(R.id.ivFreeShipping);
		titleView = (TextView) findViewById(R.id.tvItemTitle);
		strikeLayout = findViewById(R.id.layoutStrike);
		strikeCostView = (TextView) findViewById(R.id.tvStrikeCost);
		saleView = (TextView) findViewById(R.id.tvSale);
		costView = (TextView) findViewById(R.id.tvCost);
		soldoutThumbView = (ImageView) findViewById(R.id.ivSoldoutThumb);

		// OR-ing in STRIKE_THRU_TEXT_FLAG keeps the existing paint flags, such as anti-aliasing,
		// and adds the strike-through line.
		strikeCostView.setPaintFlags(strikeCostView.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	@Override
    public void draw(Canvas canvas) {
        // A StackOverflowError while drawing the children is logged and swallowed, so this view
        // skips the rest of that frame instead of crashing the app.
        try {
            super.draw(canvas);
        } catch (StackOverflowError e) {
            Log.e("ProductItemView", "UI-StackOverFlow -> ignore further drawing" );
        }
    }
}
