/*
 * Toast subclass whose showView sets the duration and a custom view, then shows it in one call.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class CustomToast extends Toast {

	public CustomToast(Context context) {
		super(context);
	}

	public void showView(View view, int duration) {
		setDuration(duration);
		setView(view);
		show();
	}

}
