/*
 * Walks a view tree depth first, clearing background callbacks and image drawables. Each ViewGroup
 * is emptied after all its children have been handled.
 */
package skt.tmall.mobile.photoreview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Detaches the drawables and child views of a closing screen, so its bitmaps can be freed.
 */
public class PhotoReviewViewHelper {

	public static void releaseViews(View view) {
		if (view.getBackground() != null) {
			// Clearing the callback keeps the drawable from holding the view.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseViews(group.getChildAt(i));
			}
			// An AdapterView does not support removeAllViews.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
