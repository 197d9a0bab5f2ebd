/*
 * Shows the one photo chosen on the camera screen and lets the user confirm it or go back. bind
 * must be called before the view is shown or clicked, because both paths use the host activity.
 * When the view becomes visible, it takes the current bitmap from the PhotoReviewDataManager
 * singleton; showBitmap can instead swap in a new image from any thread. On confirm, the screen
 * renders the image view to a bitmap, writes it as a JPEG to the cache directory, records it in
 * the manager and the media store, and closes the host.
 */
package skt.tmall.mobile.photoreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import skt.tmall.mobile.dialog.AppLogger;

import java.io.FileOutputStream;

public class PhotoReviewTakeOneEdit extends LinearLayout implements
		View.OnClickListener {

	private static final String logTag = PhotoReviewTakeOneEdit.class.getSimpleName();;
	private View rootView;
	private Context context;
	private LinearLayout bottomLayout;
	private PhotoReviewMain mainActivity;
	private ImageView imageView;
	/**
	 * The bitmap currently shown. saveImage replaces it with the rendered copy of the image view.
	 */
	private Bitmap capturedBitmap = null;

	public PhotoReviewTakeOneEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		final LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(
				R.layout.photoreview_layout_one_edit_pic, this);
		final LinearLayout.LayoutParams thisParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(thisParam);
		bottomLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_bottom_one_edit);

		imageView = (ImageView) rootView
				.findViewById(R.id.imgview_mid_take_pic);
	}
	
	/**
	 * Hides any loading indicator left showing, then recycles the image view's bitmap.
	 */
	public void release(){
		PhotoReviewDataManager.getInstance().hideLoading();
		if(null != imageView) {
			BitmapUtil.recycleImageView(imageView);
		}//end if
	}//end release()
	
	public void bind(PhotoReviewMain mainActivity) {
		this.mainActivity = mainActivity;
		setClickListeners();
	}// end bind()

	@Override
	public void setVisibility(int visibility) {

		if (visibility == View.VISIBLE) {
			bottomLayout.startAnimation(ReviewAnimations
					.getEditBottomShowAnimation());

			capturedBitmap = PhotoReviewDataManager.getInstance()
					.getBitmap();
			if (null != capturedBitmap) {
				imageView.setImageBitmap(capturedBitmap);
				// Both branches fill the parent and stretch with FIT_XY. An image that is not from
				// the camera (isModified false) is also centered in its parent.
				if(true == mainActivity.isModified()) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					this.imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}//end if
				imageView.invalidate();
			}// end if
		}// end if

		super.setVisibility(visibility);
	}// end setVisibility()
	
	
	/**
	 * Posted to the image view's queue, so it runs on the UI thread. The same bitmap becomes both
	 * the display and the saved bitmap, laid out at full width with wrapped height and centered.
	 */
	public void showBitmap(final Bitmap bitmap){
		imageView.post(new Runnable() {
			@Override
			public void run() {
				try{
					PhotoReviewDataManager.getInstance().setBitmap(bitmap);
					PhotoReviewDataManager.getInstance().setSavedBitmap(bitmap);
					capturedBitmap = bitmap;
					imageView.setImageBitmap(bitmap);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				} catch (OutOfMemoryError e) {
					Log.e(logTag, "Fail to onPictureTaken.", e);
					Toast.makeText(mainActivity, R.string.photoreview_out_of_memory, Toast.LENGTH_SHORT).show();
			    }//end try catch
			}// end run()
		});// end runnable
	}//end showBitmap()

	private void setClickListeners() {
		ImageView topCameraBtn = (ImageView) rootView
				.findViewById(R.id.imgbtn_top_camera);
		topCameraBtn.setOnClickListener(this);
		ImageView bottomRightComplete = (ImageView) rootView
				.findViewById(R.id.img_bottom_complete);
		bottomRightComplete.setOnClickListener(this);
	}// end setClickLiteners()
	
	private void saveImage(){
		try {
			PhotoReviewDataManager.getInstance().showLoading(context);
			// The name comes from the current bitmap count. For example, two stored bitmaps give
			// uploadimg2.jpg, and the false flag below overwrites any existing file with that
			// name.
			String fileName = context.getCacheDir().getAbsolutePath()
					+ "/uploadimg"
					+ PhotoReviewDataManager.getInstance().getBitmaps()
							.size() + ".jpg";

			imageView.buildDrawingCache();
			// Copies the drawing cache into a mutable ARGB_8888 bitmap, so the saved image does
			// not depend on the view's cache.
			capturedBitmap = imageView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
			FileOutputStream outs = null;
			try {
				outs = new FileOutputStream(fileName, false);
				capturedBitmap.compress(Bitmap.CompressFormat.JPEG,
						100, outs);

				outs.flush();
			} finally {
				if (null != outs) {
					outs.close();
				}// end if
				// These steps sit in finally, so they run even if writing the file throws. An
				// exception thrown here is then reported by the outer catch.
				PhotoReviewDataManager.getInstance().getBitmaps()
						.add(capturedBitmap);
				PhotoReviewDataManager.getInstance().setReady(true);
				MediaStore.Images.Media.insertImage(context.getContentResolver(),
						capturedBitmap, "ExampleShop", "photoreview");
			}// end try-finally

		} catch (Exception e) {
			AppLogger.logError(logTag, "Fail to saveImage."+e.getMessage(), e);
			Toast.makeText(mainActivity, R.string.photoreview_fail_add_picture, Toast.LENGTH_SHORT).show();
		}// end try-catch
	}//end saveImage()

	@Override
	public void onClick(View view) {
		// The camera button returns the host to mode 0. Complete saves the image on this thread
		// and then closes the host.
		switch (view.getId()) {
		case R.id.imgbtn_top_camera:
			mainActivity.showMode(0);
			break;
		case R.id.img_bottom_complete:
			PhotoReviewDataManager.getInstance().showLoading(context);
			//save file
			this.saveImage();
			// close camera
			mainActivity.finish();
			break;
		}
	}
}// class end
