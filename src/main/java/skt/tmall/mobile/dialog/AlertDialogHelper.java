/*
 * Builds a borderless alert dialog with a logo, a title and a message, using one of three
 * constructors that share the same setup. The button setters reveal and wire the apply and cancel
 * buttons, and setOnCancelListener stores a cancel callback. show or showDialog then displays the
 * dialog, but only when at least one button is visible. Every dismissal path sets the shared
 * dialog field to null, so an instance is shown once and later showDialog calls do nothing.
 */
package skt.tmall.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;

/**
 * AlertDialog 유틸리티
 *
 */
public class AlertDialogHelper {
	private static final String tag = AlertDialogHelper.class.getSimpleName();

	/**
	 * Set by each constructor and set to null once a button click or a cancel dismisses it;
	 * showDialog checks this null before showing.
	 */
	private Dialog dialog;

	/**
	 * Kept so that the listener showDialog installs can still forward cancels to it; when it is
	 * null, a cancel only dismisses.
	 */
	private DialogInterface.OnCancelListener cancelListener;

	public AlertDialogHelper(Context context, String title, String message) {
		// Configuration
		dialog = new Dialog(context);
		// The back key and outside touches do not close the dialog by default; setCancelable can
		// turn the back key back on.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Android requires requestWindowFeature to run before setContentView, or it throws, so
		// this order must stay.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clearing the window background leaves only the layout's own drawing visible instead of
		// the default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.common_dialog_popup_alert);

		// Image display
		dialog.findViewById(R.id.logo).setBackgroundResource(R.drawable.icon);

		// Display
		((TextView) dialog.findViewById(R.id.txtAlertTitle)).setText(title);
		((TextView) dialog.findViewById(R.id.txtAlertMessage)).setText(message);
	}

	/**
	 * The title falls back to the R.string.message_info resource, and the message comes from a
	 * string resource id.
	 */
	public AlertDialogHelper(Context context, int resMessage) {
		// Configuration
		dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.common_dialog_popup_alert);

		// Image display
		dialog.findViewById(R.id.logo).setBackgroundResource(R.drawable.icon);

		// Display
		((TextView) dialog.findViewById(R.id.txtAlertTitle)).setText(R.string.message_info);
		((TextView) dialog.findViewById(R.id.txtAlertMessage)).setText(resMessage);
	}

	/**
	 * Same as the resource constructor, except that the message is literal text.
	 */
	public AlertDialogHelper(Context context, String message) {
		// Configuration
		dialog = new Dialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.common_dialog_popup_alert);

		// Image display
		dialog.findViewById(R.id.logo).setBackgroundResource(R.drawable.icon);

		// Display
		((TextView) dialog.findViewById(R.id.txtAlertTitle)).setText(R.string.message_info);
		((TextView) dialog.findViewById(R.id.txtAlertMessage)).setText(message);
	}

	public void setTitle(int resTitle) {
		((TextView) dialog.findViewById(R.id.txtAlertTitle)).setText(resTitle);
	}

	public void setMessageGravity(int gravity) {
		((TextView) dialog.findViewById(R.id.txtAlertMessage)).setGravity(gravity);
	}

	/**
	 * Outside touches stay disabled even when isCancelable is true, so only the back key can
	 * cancel.
	 */
	public void setCancelable(boolean isCancelable) {
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);
	}

	public void setApplyButton(int resApply, final DialogInterface.OnClickListener listener) {
		((TextView) dialog.findViewById(R.id.txtAlertApply)).setText(resApply);
		dialog.findViewById(R.id.btnAlertApply).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.btnAlertApply).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons pass 0 as the which value, so a listener shared by the two buttons
				// cannot tell them apart by it. The listener runs before the dismissal.
				if (listener != null) listener.onClick(dialog, 0);

				if (dialog != null) {
					dialog.dismiss();
					// Clearing the field ends this instance's use, and showDialog skips any later
					// call.
					dialog = null;
				}
			}
		});
	}

	public void setCancelButton(int resCancel, final DialogInterface.OnClickListener listener) {
		((TextView) dialog.findViewById(R.id.txtAlertCancel)).setText(resCancel);
		dialog.findViewById(R.id.btnAlertCancel).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.btnAlertCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) listener.onClick(dialog, 0);

				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}

	/**
	 * Dialog keeps only one cancel listener. showDialog installs its own when it shows, which
	 * still calls the one set here.
	 */
	public void setOnCancelListener(final DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (listener != null) listener.onCancel(AlertDialogHelper.this.dialog);

				if (AlertDialogHelper.this.dialog != null) {
					AlertDialogHelper.this.dialog.dismiss();
					AlertDialogHelper.this.dialog = null;
				}
			}
		});
	}

	public void show(Activity activity) {
		// This skips showing over an activity that is null or already finishing.
		if (activity != null && !activity.isFinishing()) {
			showDialog();
		} else {
			AppLogger.logError(tag, "Fail to show alert. Activity is finishing." + activity);
		}
	}

	public void showDialog() {
		try {
			if (dialog != null) {
				// The buttons show only through setApplyButton or setCancelButton, or when the
				// layout itself starts them visible. Without a visible button the dialog is
				// silently not shown.
				int applyVisibility = dialog.findViewById(R.id.btnAlertApply).getVisibility();
				int cancelVisibility = dialog.findViewById(R.id.btnAlertCancel).getVisibility();

				// Show only when at least one button is visible
				if ((applyVisibility != View.INVISIBLE && applyVisibility != View.GONE) ||
						(cancelVisibility != View.INVISIBLE && cancelVisibility != View.GONE)) {
					// This replaces any listener that setOnCancelListener installed, but still
					// forwards the cancel to cancelListener, and then dismisses and clears the
					// field.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (cancelListener != null) cancelListener.onCancel(AlertDialogHelper.this.dialog);

							if (AlertDialogHelper.this.dialog != null) {
								AlertDialogHelper.this.dialog.dismiss();
								AlertDialogHelper.this.dialog = null;
							}
						}
					});

					dialog.show();
				}
			}
		} catch (WindowManager.BadTokenException e) {
			// Window token is no longer valid; ignored.
		}
	}
}
