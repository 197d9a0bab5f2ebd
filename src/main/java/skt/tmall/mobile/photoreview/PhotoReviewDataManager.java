/*
 * Keeps shared state for the photo review flow in a lazily created singleton: the gallery item
 * list, captured and overlay bitmaps, a ready flag, selection limits and a progress dialog.
 * loadImages fills the item list from the media store, newest first, and reports the row count to
 * an optional listener. clear drops the bitmap references but leaves the item list untouched.
 * showLoading creates the loading dialog and hideLoading discards it, so later calls build a fresh
 * one.
 */
package skt.tmall.mobile.photoreview;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import skt.tmall.mobile.history.BrowserManager;

import java.util.ArrayList;
import java.util.LinkedList;

public class PhotoReviewDataManager {
	private static PhotoReviewDataManager instance;
	private static final String logTag = PhotoReviewDataManager.class.getSimpleName();
	private CountListener countListener;
	
	private PhotoReviewDataManager(){
		DebugLog.debug(logTag, "PhotoReviewDataManager()");

		// Field initialisers, including the null ones declared below, run before this body, so
		// both lists are always created here.
		if(photoItems == null) {
			photoItems = new LinkedList<PhotoItem>();
		}

		if(bitmaps == null) {
			bitmaps = new ArrayList<Bitmap>();
		}
	}

	public static PhotoReviewDataManager getInstance(){
		DebugLog.debug(logTag, "PhotoReviewDataManager().getInstance()");
		if (instance == null)
			instance = new PhotoReviewDataManager();
		return instance;
	}

	public void setCountListener(CountListener countListener){
		this.countListener = countListener;
	}

	interface CountListener {
		public void onCount(int count);
	}


	private LinkedList<PhotoItem> photoItems = null;
	private Bitmap bitmap = null;
	private Bitmap savedBitmap = null;
	
	private int maxSelection = 2;
	private int slotCount = 2;

	private Bitmap overlayBitmap = null;
	private ArrayList<Bitmap> bitmaps = null;

	private boolean ready = false;

	public void clear() {
		if(bitmap != null) {
			bitmap = null;
		}

		if(savedBitmap != null) {
			savedBitmap = null;
		}

		if(overlayBitmap != null) {
			overlayBitmap = null;
		}

		// Each slot is nulled before the list itself is emptied. The list object survives, so
		// references already returned by getBitmaps see the change.
		if(!bitmaps.isEmpty()) {
			for(int i = 0; i < bitmaps.size(); i++) {
				bitmaps.set(i, null);
			}
			bitmaps.clear();
		}
	}

	public void setBitmap(Bitmap bitmap) {
		if(this.bitmap != null) {
			this.bitmap = null;
		}
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isReady() {
		return ready;
	}

	// 비트맵 리스트
	public ArrayList<Bitmap> getBitmaps() {
		return bitmaps;
	}

	public void setSavedBitmap(Bitmap bitmap) {
		savedBitmap = bitmap;
	}

	public void setMaxSelection(int selectionMax) {
		this.maxSelection = selectionMax;
	}

	Dialog progressDialog = null;

	public void loadImages(Context context) {
		String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified desc");

		if(cursor != null) {
			final int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			cursor.moveToFirst();
			// Each row is visited by absolute position and appended to the list. Calling this
			// twice without emptying the list duplicates every entry.
			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				int ID = cursor.getInt(idColumn);

				String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					options.inPurgeable = true;
					options.inDither = true;
					
					photoItems.add(new PhotoItem(filePath, ID+""));
				}
				catch(OutOfMemoryError e) {
				}
			}
			if(countListener != null){
				// The listener receives the cursor's row count, not the number of items added to
				// the list.
				countListener.onCount(cursor.getCount());
			}
			cursor.close();
		}
	}

	public LinkedList<PhotoItem> getPhotoItems() {
		return photoItems;
	}
	
	public void showLoading(Context context) {
		if(progressDialog == null) {
			progressDialog = new Dialog(context, R.style.photoreview_trans_dialog);

			ProgressBar progressBar = new ProgressBar(context);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			progressDialog.addContentView(progressBar, params);

			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	public void hideLoading() {
		// Nulling after dismiss makes the next showLoading build a new dialog with the context
		// given then. A dialog that exists but is not showing is kept and reused.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public void clearPrevUrl(Context context) {
		PreferenceHelper.setString("pref_photoreview_prev_url_value", "");
	}
	
	public void savePrevUrl(Context context) {
		// Writes under the same key that clearPrevUrl overwrites with an empty string.
		PreferenceHelper.setString("pref_photoreview_prev_url_value", BrowserManager.getInstance().getCurrentBrowser().getCurrentURL());
	}
}
