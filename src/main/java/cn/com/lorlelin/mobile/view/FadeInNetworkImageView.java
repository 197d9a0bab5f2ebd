/*
 * NetworkImageView subclass whose setImageBitmap override only delegates to the parent, so images
 * appear exactly as NetworkImageView sets them.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class FadeInNetworkImageView extends NetworkImageView {

	private final boolean fadeIn = false;
	
	public FadeInNetworkImageView(Context context) {
        super(context);

    }
 
    public FadeInNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    public FadeInNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	/**
	 * Passes each bitmap straight through with no animation added.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
}
