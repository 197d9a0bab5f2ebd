/*
 * EditText that blocks pasting and turns off text suggestions; all other context-menu actions
 * behave as usual.
 */
package cn.com.lorlelin.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.com.lorlelin.mobile.util.DebugLog;

public class NoCopyPasteEditText extends EditText {
	private final String logTag = NoCopyPasteEditText.class.getSimpleName();

	public NoCopyPasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean ret = false;
		switch (id) {
		// Paste and paste-as-plain-text return false without calling super, so the action is
		// reported as unhandled and nothing is inserted.
		case android.R.id.paste:
		case android.R.id.pasteAsPlainText:
			DebugLog.debug(logTag, "onTextContextMenuItem(" + id + ") is caught !!");
			ret = false;
			break;
		default:
			DebugLog.warn(logTag, "onTextContextMenuItem(" + id + ") is NOT caught !!");
			ret = super.onTextContextMenuItem(id);
			break;
		}
		return ret;
	}
	
	/**
	 * Always false, so no suggestions are offered.
	 */
	@Override
	public boolean isSuggestionsEnabled() {
		DebugLog.debug(logTag, "isSuggestionsEnabled()");
		return false;
	}

}
