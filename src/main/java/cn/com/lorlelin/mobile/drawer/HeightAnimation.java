/*
 * Animates a view's layout height from its current value to a target by setting the height
 * directly on every frame. animateHeight builds the animation with an accelerate-decelerate
 * interpolator, a duration and a listener, then starts it on the view. Each frame goes through
 * setViewHeight, which also reports the new height to OptionManager.
 */
package cn.com.lorlelin.mobile.drawer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cn.com.lorlelin.mobile.product.OptionManager;

public class HeightAnimation extends Animation 
{
	private static final String TAG = HeightAnimation.class.getSimpleName();
	View view;
	int endHeight = -1;
	int startHeight = -1;
	
	public static Animation animateHeight(final View view,final int nextHeight, final AnimationListener listener, final long duration)
	{
		final Animation animation = new HeightAnimation(view, nextHeight);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(duration);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
		return animation;
	}

	
	public static void setViewHeight(final View view, final int height)
	{
	    final ViewGroup.LayoutParams params = view.getLayoutParams();
	    params.height = height;
	    view.requestLayout();
	    // Every frame also hands the height to OptionManager, which sizes the option dropdown to it.
	    OptionManager.getInstance().adjustDrawerHeight(height);
	}
	
	public HeightAnimation(View v, int targetHeight)
	{
		view = v;
		endHeight = targetHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) 
	{
		// The start height is read on the first frame rather than in the constructor, so it
		// matches the view when the animation runs; -1 means not yet read, and later runs of the
		// same instance reuse the first value.
		if(startHeight == -1)
			startHeight = view.getHeight();
		
		// Example: start 100, end 300, interpolatedTime 0.25 gives 100 + 200 * 0.25 = 150; the int
		// cast truncates any fraction toward zero.
		final int newHeight = (int) (startHeight + ((endHeight - startHeight)) * interpolatedTime);
		setViewHeight(view, newHeight);
	}

	@Override
	public boolean willChangeBounds() 
	{
		return true;
	}
}
