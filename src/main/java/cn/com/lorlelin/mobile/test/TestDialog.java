/*
 * A dialog with a title and accept/cancel buttons, built through its nested Builder. The caller
 * sets the title and the button texts and listeners, then calls create for the edit-field layout
 * or createSelectDialog for the radio-group layout. The two differ only in layout and view ids. A
 * button with null text is hidden, and a button with text but no listener is shown but does
 * nothing. Listeners receive the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE and must dismiss it
 * themselves.
 */
package cn.com.lorlelin.mobile.test;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;

public class TestDialog extends Dialog {
	public TestDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The setters only record values and return the builder for chaining. Nothing is inflated
	 * until create or createSelectDialog, so the same builder can produce several dialogs.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String acceptText;
		private DialogInterface.OnClickListener acceptListener;
		private String cancelText;
		private DialogInterface.OnClickListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setAcceptButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.acceptText = positiveButtonText;
			this.acceptListener = listener;
			return this;
		}

		public Builder setCancelButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.cancelText = negativeButtonText;
			this.cancelListener = listener;
			return this;
		}

		/**
		 * Inflates the edit layout into a new dialog with the CustomDialogText style, then fills
		 * the title and wires or hides each button according to the stored text and listener.
		 */
		public TestDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final TestDialog dialog = new TestDialog(context, R.style.CustomDialogText);
			View layout = inflater.inflate(R.layout.dialog_test_edit, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.tv_test_dialog_title)).setText(title);
			if (acceptText != null) {
				((Button) layout.findViewById(R.id.btn_test_dialog_accept)).setText(acceptText);
				if (acceptListener != null)
					layout.findViewById(R.id.btn_test_dialog_accept).setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener gets the TestDialog itself, so the caller can dismiss
							// it, as TestActivity's accept handlers do.
							acceptListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
			} else {
				layout.findViewById(R.id.btn_test_dialog_accept).setVisibility(View.GONE);
			}
			if (cancelText != null) {
				((Button) layout.findViewById(R.id.btn_test_dialog_cancel)).setText(cancelText);
				if (cancelListener != null)
					layout.findViewById(R.id.btn_test_dialog_cancel).setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
			} else {
				layout.findViewById(R.id.btn_test_dialog_cancel).setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Same wiring as create, but uses the radio-group layout and its ids ending in 1.
		 * Listening to the radio group is left to the caller, which looks it up by
		 * R.id.radiogroup.
		 */
		public TestDialog createSelectDialog() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final TestDialog dialog = new TestDialog(context, R.style.CustomDialogText);
			View layout = inflater.inflate(R.layout.dialog_test_select, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.tv_test_dialog_title1)).setText(title);
			if (acceptText != null) {
				((Button) layout.findViewById(R.id.btn_test_dialog_accept1)).setText(acceptText);
				if (acceptListener != null)
					layout.findViewById(R.id.btn_test_dialog_accept1).setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							acceptListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
			} else {
				layout.findViewById(R.id.btn_test_dialog_accept1).setVisibility(View.GONE);
			}
			if (cancelText != null) {
				((Button) layout.findViewById(R.id.btn_test_dialog_cancel1)).setText(cancelText);
				if (cancelListener != null)
					layout.findViewById(R.id.btn_test_dialog_cancel1).setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
			} else {
				layout.findViewById(R.id.btn_test_dialog_cancel1).setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
