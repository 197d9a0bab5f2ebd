/*
 * An EditText that passes the release of the back key to a registered listener before the input
 * method handles it.
 */
package skt.tmall.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 사용자 정의 edittext
 *
 */
public class CustomEditText extends EditText {
	public interface OnBackKeyListener {
		public void onBackKeyPressed(CustomEditText editText);
	}

	OnBackKeyListener listener = null;

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnBackKeyListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		boolean isConsumed = false;

		// Only the key release goes to the listener, while the press still goes to super; the
		// release returns false, so dispatch carries on as for an unconsumed event.
		if (listener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			listener.onBackKeyPressed(this);
		} else {
			isConsumed = super.dispatchKeyEventPreIme(event);
		}
		return isConsumed;
	}
}
