/*
 * Activity that hosts two child views, one for taking a photo and one for editing it, and switches
 * between them with showMode. Photos arrive in onActivityResult, either as a file path under
 * request 11 or a content URI under request 1004. Each photo is decoded, shown in the edit view
 * and stored in PhotoReviewDataManager, and the activity then moves to mode 1. backTargetMode
 * makes the back button return to take mode before it leaves the activity. onDestroy sets the
 * result from uploadReady and releases the views.
 */
package skt.tmall.mobile.photoreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.photoreview.PhotoReviewJson;

import java.io.InputStream;

public class PhotoReviewMain extends Activity {

	private static final String TAG = PhotoReviewMain.class.getSimpleName();

	/**
	 * Current mode as passed to showMode. Request 11 results are used only while this is 0.
	 */
	private int viewMode = 0;
	/**
	 * -1 lets back leave the activity; any other value is the mode that back shows instead.
	 */
	private int backTargetMode = -1;

	private PhotoReviewTakeOne takeOneView;
	private PhotoReviewTakeOneEdit takeOneEditView;

	private boolean uploadReady = false;

	private boolean frontCamera = false;

	private boolean modified = false;

	private boolean submitted = false;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning here skips the layout and initViews, so the child view fields stay null;
		// onDestroy checks them for null.
		if (!PreloadData.validatePreloadData(this)) {
			return;
		}

		DebugLog.debug(TAG, "onCreate()");

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.photoreview_activity_edit);

		// Must follow setContentView, since initViews finds the child views in that layout.
		initViews();

		// finish() does not return, so the camera check below still runs after it.
		if (PhotoReviewJson.getInstance().getListRadioBtnItem().isEmpty()) {
			finish();
		}

		try {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			// Checks only camera 0; frontCamera is true when that camera faces the front.
			Camera.getCameraInfo(0, cameraInfo);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontCamera = true;
				}
			}

		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
			DebugLog.error(TAG, "onCreate(..), NoClassDefFoundError: " + e.getLocalizedMessage());
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.error(TAG, "onCreate(..), NoClassDefFoundError: " + e.getLocalizedMessage());
			finish();
		}

	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	@Override
	public void onBackPressed() {
		// Leaves only from take mode. From edit or hidden mode, back shows take mode instead.
		if (backTargetMode == -1) {
			super.onBackPressed();
		} else {
			showMode(backTargetMode);
		}
	}

	@Override
	protected void onDestroy() {

		// Extras go on the launching Intent itself, which is then passed to setResult.
		Intent retIntent = getIntent();

		if (true == uploadReady) {
			retIntent.putExtra("upload_ready", true);
			setResult(Activity.RESULT_OK, retIntent);
			uploadReady = false;
		} else if (false == uploadReady) {
			retIntent.putExtra("upload_not_ready", true);
			setResult(Activity.RESULT_CANCELED, retIntent);
		}

		if (takeOneView != null) {
			takeOneView.release();
		}
		if (takeOneEditView != null) {
			takeOneEditView.release();
		}

		// Runs after the child views have released their own resources.
		PhotoReviewViewHelper.releaseViews(getWindow().getDecorView());

		System.gc();

		super.onDestroy();
	}

	private void initViews() {
		takeOneView = (PhotoReviewTakeOne) findViewById(R.id.layout_photo_takeone);
		takeOneView.bind(this);

		takeOneEditView = (PhotoReviewTakeOneEdit) findViewById(R.id.layout_photo_editone);
		takeOneEditView.bind(this);
	}

	// 0: take photo, 1: edit photo, 2: both hidden
	public void showMode(int mode) {

		// An unknown mode still updates viewMode but leaves visibility and backTargetMode
		// unchanged.
		viewMode = mode;
		switch (mode) {
		case 0:
			takeOneView.setVisibility(View.VISIBLE);
			takeOneEditView.setVisibility(View.GONE);
			backTargetMode = -1;
			break;
		case 1:
			takeOneView.setVisibility(View.GONE);
			takeOneEditView.setVisibility(View.VISIBLE);
			backTargetMode = 0;
			break;
		case 2:
			takeOneView.setVisibility(View.GONE);
			takeOneEditView.setVisibility(View.GONE);
			backTargetMode = 0;
			break;
		default:
			break;
		}
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The path is used only when the selector also returns photo_selector_ok as true and take
		// mode is showing.
		if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
			boolean photo_selector_ok = data.getBooleanExtra("photo_selector_ok", false);
			if (true == photo_selector_ok) {

				if (viewMode == 0) {
					if (data.getExtras().containsKey("path")) {
						try {
							String path = data.getExtras().getString("path");

							Bitmap bitmap = BitmapUtil.decodeFromPath(getApplicationContext(), path);

							takeOneEditView.showBitmap(bitmap);
							PhotoReviewDataManager.getInstance().setSavedBitmap(bitmap);
							showMode(1);

						} catch (OutOfMemoryError e) {
							// On running out of memory, the activity shows a toast and stays in
							// take mode.
							Log.e(TAG, "Fail to onActivityResult.", e);
							Toast.makeText(getApplicationContext(), R.string.photoreview_out_of_memory, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}

		if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
			if (data != null) {

				Uri uri = data.getData();
				InputStream inp = null;
				try {
					// If the stream cannot be opened, the exception is ignored and inp stays null
					// when it is decoded.
					inp = getContentResolver().openInputStream(uri);
				} catch (Exception e) {
				}

				Bitmap bitmap = BitmapFactory.decodeStream(inp);
				takeOneEditView.showBitmap(bitmap);
				PhotoReviewDataManager.getInstance().setSavedBitmap(bitmap);
				showMode(1);
			}
		}
	}

}
