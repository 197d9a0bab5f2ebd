/*
 * Runs the camera screen for one photo review. It shows a live preview and lets the user take a
 * shot, pick an image from the gallery, or tap a cached thumbnail. bind must run after
 * construction: it sets the camera facing from the host, registers a listener that refreshes the
 * thumbnail strip, builds the preview and wires the click handlers. Making the view visible
 * rebuilds the preview, and hiding it tears the preview down. A shot and a thumbnail tap both end
 * the same way: they store decoded bitmaps in the shared PhotoReviewDataManager singleton, set the
 * host's modified and submitted flags, and switch the host to mode 1.
 */
package skt.tmall.mobile.photoreview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.filecache.FileCacheUtil;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.view.HorizontalListView;

import java.io.File;

public class PhotoReviewTakeOne extends LinearLayout implements View.OnClickListener,
android.widget.AdapterView.OnItemClickListener {
	
	private static final String logTag = PhotoReviewTakeOne.class.getSimpleName();
	private RelativeLayout bottomLayout;
	private HorizontalListView thumbnailList;
	private PhotoReviewAdapter thumbnailAdapter;
	private RelativeLayout midFrameLayout;
	private Context context;
	private View rootView;
	private PhotoReviewMain mainActivity;
	private CameraPreview cameraView = null;
	/**
	 * -1 means no flash mode is remembered yet. setupCamera reapplies this value only when it is 0
	 * or more, and it is copied from the preview after each decoded shot.
	 */
	private int flashState = -1;
	private PhotoReviewDataManager.CountListener countListener;
	/**
	 * Holds a CameraInfo facing constant. It keeps the int default until bind sets it, and the
	 * constructor passes that default value.
	 */
	private int cameraId;
	/**
	 * Starts true. toggleDivider clears it and dims the album icon the first time the divider
	 * opens, and nothing in this class sets it back to true.
	 */
	private boolean albumIconActive = true;
	/**
	 * Tracks whether the frame-count chooser (midFrameLayout) is showing. Both toggleDivider and
	 * the frame buttons keep it in step with that view.
	 */
	private boolean dividerOpen = false;
	/**
	 * Static, so every instance reuses one Toast. A repeated permission denial replaces its text
	 * instead of stacking new toasts.
	 */
	private static Toast permissionToast;

	public PhotoReviewTakeOne(Context context, AttributeSet attrs) {
		super(context, attrs);
		DebugLog.debug(logTag, "PhotoReviewTakeOne(Context, AttributeSet)");
		this.context = context;
		final LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates straight into this LinearLayout, so rootView is this view and every later
		// findViewById searches the inflated children.
		rootView = inflater.inflate(
				R.layout.photoreview_layout_one_take_pic, this);
		final LinearLayout.LayoutParams thisParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		setLayoutParams(thisParam);

		bottomLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_bottom_one_take);

		midFrameLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_mid_select_frame_num);

		// set list view's adapters
		thumbnailList = (HorizontalListView) rootView.findViewById(R.id.listview_thumbnail_images);
		// The adapter is built over the list returned by getPhotoItems. onItemClick indexes that
		// same list by position, so the two must stay the same list.
		thumbnailAdapter = new PhotoReviewAdapter(this.context,
				R.layout.photoreview_layout_listview_row_img,
				PhotoReviewDataManager.getInstance().getPhotoItems());
		thumbnailList.setAdapter(thumbnailAdapter);
		thumbnailList.setOnItemClickListener(this);

		// A preview is needed here so that bind can call setCameraId on it. setupCamera replaces
		// it right after.
		cameraView = new CameraPreview(this.context, cameraId);
	}// end constructor

	public void bind(PhotoReviewMain mainActivity) {
		this.mainActivity = mainActivity;
		if(!this.mainActivity.isFrontCamera()){
			cameraId = CameraInfo.CAMERA_FACING_BACK;
		}else{
			cameraId = CameraInfo.CAMERA_FACING_FRONT;
		}
		cameraView.setCameraId(cameraId);
		// Posts the refresh through the host's UI thread, so the adapter is notified there
		// whichever thread calls onCount. The count argument itself is not used.
		countListener = new PhotoReviewDataManager.CountListener() {
			@Override
			public void onCount(final int count) {
				PhotoReviewTakeOne.this.mainActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						thumbnailAdapter.notifyDataSetChanged();
					}
				});
			}
		};
		PhotoReviewDataManager.getInstance().setCountListener(countListener);
		// Must follow the cameraId assignment above, because setupCamera builds the new preview
		// with that id.
		setupCamera();

		setClickListeners();
	}

	/**
	 * VISIBLE builds a fresh preview and starts it. GONE stops the preview and removes it from its
	 * frame. INVISIBLE only changes visibility. The bottom bar animation starts before super
	 * applies the new state.
	 */
	@Override
	public void setVisibility(int visibility) {

		if (visibility == View.VISIBLE) {
			bottomLayout.startAnimation(ReviewAnimations
					.getBottomShowAnimation());
			setupCamera();
			cameraView.startPreview();
		} else if (View.GONE == visibility) {
			bottomLayout.startAnimation(ReviewAnimations
					.getBottomHideAnimation());
			cameraView.stopPreview();
			clearCameraView();
		} //end if

		super.setVisibility(visibility);
	}//end setVisibility()

	/**
	 * Replaces cameraView with a new preview on each call and swaps it into the preview frame. If
	 * the preview reports it could not turn on, a permission toast is shown and the host activity
	 * is closed.
	 */
	private void setupCamera() {
		cameraView = new CameraPreview(context, cameraId,new CameraPreview.PreviewListener(){
			@Override
			public void onResult(boolean isOn) {
				if(!isOn){
					if(null==permissionToast){
						permissionToast = Toast.makeText(context,
								R.string.permission_deny_toast,Toast.LENGTH_LONG);
				    }else permissionToast.setText(R.string.permission_deny_toast);
					permissionToast.show();
					mainActivity.finish();
				}
			}
		});
		
		FrameLayout previewLayout = (FrameLayout) rootView.findViewById(R.id.layout_one_camera_view);
		previewLayout.setVisibility(View.VISIBLE);
		// Drops the previous preview view before adding the new one, so the frame never holds two
		// previews.
		previewLayout.removeAllViews();
		previewLayout.addView(cameraView);
		// Restores the flash mode remembered after the last shot. For example, flashState 1 calls
		// setFlashValue(1) and then shows the "on" icon.
		if (flashState > -1) {
			cameraView.setFlashValue(flashState);
			updateFlashIcon();
		}
	}// end setupCamera()

	/**
	 * Removes the preview view but leaves the frame visible, so the next setupCamera can add its
	 * new preview straight into it.
	 */
	private void clearCameraView() {
		FrameLayout previewLayout = (FrameLayout) rootView
				.findViewById(R.id.layout_one_camera_view);
		if (null != previewLayout) {
			previewLayout.setVisibility(View.VISIBLE);
			previewLayout.removeAllViews();
		}
	}//end clearCameraView()
	
	/**
	 * Releases the camera held by the current preview. Previews replaced earlier by setupCamera
	 * are not reached from here.
	 */
	public void release() {
		if (null != cameraView) {
			cameraView.releaseCamera();
		} // end if
	}//end release()

	/**
	 * Routes all ten controls to onClick, which tells them apart by view id.
	 */
	private void setClickListeners() {
		ImageView topCloseBtn = (ImageView) rootView
				.findViewById(R.id.imgbtn_top_close);
		topCloseBtn.setOnClickListener(this);
		ImageView topSwitchBtn = (ImageView) rootView
				.findViewById(R.id.imgbtn_top_camera_rotate);
		topSwitchBtn.setOnClickListener(this);
		ImageView topFlashBtn = (ImageView) rootView
				.findViewById(R.id.imgbtn_top_camera_flash);
		topFlashBtn.setOnClickListener(this);
		RelativeLayout imgBtnGoToGallery = (RelativeLayout) rootView
				.findViewById(R.id.imgbtn_go_to_gallery);
		imgBtnGoToGallery.setOnClickListener(this);
		RelativeLayout midFrameBtn2 = (RelativeLayout) rootView
				.findViewById(R.id.imgbtn_mid_frame_2);
		midFrameBtn2.setOnClickListener(this);
		RelativeLayout midFrameBtn3 = (RelativeLayout) rootView
				.findViewById(R.id.imgbtn_mid_frame_3);
		midFrameBtn3.setOnClickListener(this);
		RelativeLayout midFrameBtn4 = (RelativeLayout) rootView
				.findViewById(R.id.imgbtn_mid_frame_4);
		midFrameBtn4.setOnClickListener(this);
		ImageView albumBtn = (ImageView) rootView
				.findViewById(R.id.imgbtn_bottom_album);
		albumBtn.setOnClickListener(this);
		ImageView bottomCenterScan = (ImageView) rootView
				.findViewById(R.id.imgbtn_bottom_center);
		bottomCenterScan.setOnClickListener(this);
		ImageView bottomDivisionBtn = (ImageView) rootView
				.findViewById(R.id.imgbtn_bottom_division);
		bottomDivisionBtn.setOnClickListener(this);
	}// end setClickLiteners()

	@Override
	public void onClick(View view) {	
		switch (view.getId()) {
		// The gallery and album buttons both open an image picker. The result goes to the host's
		// onActivityResult with request code 1004.
		case R.id.imgbtn_go_to_gallery:
		case R.id.imgbtn_bottom_album:
			Intent iGoToGallery = new Intent(Intent.ACTION_PICK);
			iGoToGallery.setType("image/*");
			mainActivity.startActivityForResult(iGoToGallery, 1004);
			break;
		case R.id.imgbtn_top_close:
			// close camera
			mainActivity.finish();
			break;
		case R.id.imgbtn_top_camera_flash:
			// Refuses with a toast when the preview reports no flash or the front camera is
			// active. Otherwise it steps to the next flash mode and refreshes the icon.
			if (!cameraView.supportsFlash() || cameraId == CameraInfo.CAMERA_FACING_FRONT) {
				Toast.makeText(context, R.string.photoreview_no_flash_camera, Toast.LENGTH_SHORT).show();
				break;
			}// end if
			cameraView.cycleFlashMode();
			updateFlashIcon();
			break;
		case R.id.imgbtn_top_camera_rotate:
			// Switching is allowed only when the host is not in front-camera mode. It flips
			// between back and front, hides the flash button for the front camera, and rebuilds
			// the preview with the new id.
			if (!mainActivity.isFrontCamera()) {
				cameraId = (cameraId == CameraInfo.CAMERA_FACING_BACK) ? CameraInfo.CAMERA_FACING_FRONT :
					CameraInfo.CAMERA_FACING_BACK;
				final ImageView topFlashBtn = (ImageView) rootView
						.findViewById(R.id.imgbtn_top_camera_flash);
				if (cameraId == CameraInfo.CAMERA_FACING_FRONT) {
					topFlashBtn.setVisibility(View.GONE);
				} else {
					topFlashBtn.setVisibility(View.VISIBLE);
				}//end if
				setupCamera();
			} else{ 
				Toast.makeText(context, R.string.photoreview_no_rotate_camera, Toast.LENGTH_SHORT).show();
			}//end if
			break;
		case R.id.imgbtn_mid_frame_2:
			// Each of the three frame buttons sets the maximum selection (2, 3 or 4). If the
			// chooser is open, it closes it with the same reset as toggleDivider's closing branch
			// but without the hide animation, then asks the host for mode 2.
			PhotoReviewDataManager.getInstance().setMaxSelection(2);

			if (true == this.dividerOpen) {
				ImageView division = (ImageView) rootView
						.findViewById(R.id.imgbtn_bottom_division);
				this.dividerOpen = false;
				midFrameLayout.setVisibility(View.GONE);
				// Alpha 00 makes the button background fully transparent.
				division.setBackgroundColor(Color
						.parseColor("#00FFFFFF"));
				division
						.setImageResource(R.drawable.photoreview_division_off);
			}//end if

			mainActivity.showMode(2);
			break;
		case R.id.imgbtn_mid_frame_3:
			PhotoReviewDataManager.getInstance().setMaxSelection(3);

			if (true == this.dividerOpen) {
				ImageView division = (ImageView) rootView
						.findViewById(R.id.imgbtn_bottom_division);
				this.dividerOpen = false;
				midFrameLayout.setVisibility(View.GONE);
				division.setBackgroundColor(Color
						.parseColor("#00FFFFFF"));
				division
						.setImageResource(R.drawable.photoreview_division_off);
			}//end if

			mainActivity.showMode(2);
			break;
		case R.id.imgbtn_mid_frame_4:
			PhotoReviewDataManager.getInstance().setMaxSelection(4);

			if (true == this.dividerOpen) {
				ImageView division = (ImageView) rootView
						.findViewById(R.id.imgbtn_bottom_division);
				this.dividerOpen = false;
				midFrameLayout.setVisibility(View.GONE);
				division.setBackgroundColor(Color
						.parseColor("#00FFFFFF"));
				division
						.setImageResource(R.drawable.photoreview_division_off);
			}//end if

			mainActivity.showMode(2);
			break;
		case R.id.imgbtn_bottom_division:
			toggleDivider();
			break;
		case R.id.imgbtn_bottom_center:
			// set picture callback and shot picture
			cameraView.takePicture(pictureCallback);
			PhotoReviewDataManager.getInstance().showLoading(context);
			break;

		}//end switch
	}//end onClick()
	
	/**
	 * Picks the icon from the preview's current flash state. Any other value, such as -1, returns
	 * early and leaves the current icon in place.
	 */
	private void updateFlashIcon() {
		final ImageView topFlashBtn = (ImageView) rootView
				.findViewById(R.id.imgbtn_top_camera_flash);
		int icon;
		// flash states: 0 auto, 1 on, 2 off
		switch(cameraView.getFlashState()){
			case 0: {
				icon = R.drawable.photoreview_btn_top_camera_flash_auto;
				break;
			}
			case 1: {
				icon = R.drawable.photoreview_btn_top_camera_flash_on;
				break;
			}
			case 2: {
				icon = R.drawable.photoreview_btn_top_camera_flash_no;
				break;
			}
			default: {
				return;
			}
		}//end switch
		topFlashBtn.setImageResource(icon);
	}//end updateFlashIcon()
	
	private void toggleDivider(){
		// Flips the state first, so the branch below acts on the new value: opening shows the
		// chooser with its show animation and highlights the button, while closing hides it and
		// clears the highlight.
		dividerOpen = !dividerOpen;
		ImageView division = (ImageView) rootView
				.findViewById(R.id.imgbtn_bottom_division);
		if (true == dividerOpen) {
			if(true == albumIconActive){
				albumIconActive = false;
				ImageView albumBtn = (ImageView) rootView
						.findViewById(R.id.imgbtn_bottom_album);
				albumBtn.setBackgroundColor(Color
						.parseColor("#00FFFFFF"));
				albumBtn.setImageResource(R.drawable.photoreview_album_off);
			}//end if
			midFrameLayout.setVisibility(View.VISIBLE);
			midFrameLayout
					.setAnimation(ReviewAnimations.getMidShowAnimation());
			division
					.setBackgroundResource(R.drawable.photoreview_menubar_clickbtn_bg);
			division.setImageResource(R.drawable.photoreview_division_on);
		} else {
			midFrameLayout
					.setAnimation(ReviewAnimations.getMidHideAnimation());
			midFrameLayout.setVisibility(View.GONE);
			division.setBackgroundColor(Color
					.parseColor("#00FFFFFF"));
			division.setImageResource(R.drawable.photoreview_division_off);
		}//end if
	}//end toggleDivider()

	/**
	 * Handles the picture taken with the shutter button.
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		// Handles the JPEG bytes from the shutter. It decodes a display copy and a full copy into
		// the data manager, then moves the host on to mode 1.
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				if (null != data) {
				
					// stop preview after capturing picture
					final Camera.Parameters params = camera.getParameters();

					// Turns the flash off on the captured camera's parameters. They are written
					// back only when the host is not in front-camera mode, and a RuntimeException
					// here is caught so decoding still goes ahead.
					try {
						if (params.getFlashMode() != null) {
							params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						}// end if
						if(!mainActivity.isFrontCamera()) {
							camera.setParameters(params);
						}//end if
					} catch (RuntimeException re) {
						camera.getParameters();
					}//end try catch
					// Restarts and then at once stops the preview, which leaves it stopped while
					// the shot is decoded and the host changes screens.
					camera.startPreview();
					camera.stopPreview();
		
					// The display bitmap is scaled to the preview view's current width and height,
					// with cameraId passed along to the decoder.
					Bitmap bitmap = BitmapUtil.decodeScaled(context, data, cameraView.getWidth(), cameraView.getHeight(),cameraId);
					if (null != bitmap) {
						PhotoReviewDataManager.getInstance()
								.setBitmap(bitmap);

						// A separate full decode of the same bytes is kept as the saved bitmap,
						// apart from the scaled display copy.
						Bitmap bitmapSaved = BitmapUtil.decodeBytes(context, data);

						PhotoReviewDataManager.getInstance().setSavedBitmap(bitmapSaved);

						PhotoReviewDataManager.getInstance().hideLoading();
						// Remembers the flash mode so the next setupCamera can restore it.
						flashState = cameraView.getFlashState();
						// Both flags are true for a camera shot, while a thumbnail pick sets both
						// to false. The edit screen reads isModified to choose its image layout.
						mainActivity.setModified(true);
						mainActivity.setSubmitted(true);
						mainActivity.showMode(1);
					} else {
						PhotoReviewDataManager.getInstance().hideLoading();
					}// end if
				}//end if
			} catch (OutOfMemoryError e) {
				PhotoReviewDataManager.getInstance().hideLoading();
				Log.e(logTag, "Fail to onPictureTaken.", e);
				Toast.makeText(mainActivity, R.string.photoreview_out_of_memory, Toast.LENGTH_SHORT).show();
		    }//end try catch
		}//end onPictureTaken()
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DebugLog.debug(logTag, "onItemClick(AdapterView<?> parent, View view, position: " + position + ", long id)");
		// Reacts only to taps on the thumbnail strip.
		if(parent.getId() == thumbnailList.getId()){
			try{
				PhotoReviewDataManager.getInstance().showLoading(context);
				File file;
				// The position indexes the same list the adapter shows, so each row maps to its
				// stored item's path.
				String path = PhotoReviewDataManager.getInstance().getPhotoItems().get(position).getPath();
				DebugLog.debug(logTag, "onItemClick(AdapterView<?> parent, View view, position: " + position + ", long id), path: " + path);
				file = new File(path);
				
				Bitmap bitmap = FileCacheUtil.getInstance().loadBitmap(file);
				// A null bitmap or one with zero width leaves this screen as it is. Only the
				// loading indicator is then hidden.
				if(null!=bitmap && bitmap.getWidth()>0){
					PhotoReviewDataManager.getInstance().setBitmap(bitmap);
					// The saved bitmap is decoded fresh from the file path, not taken from the
					// cached bitmap.
					Bitmap bitmapSaved = BitmapUtil.decodeFromPath(context, path);
					PhotoReviewDataManager.getInstance().setSavedBitmap(bitmapSaved);
					mainActivity.setModified(false);
					mainActivity.setSubmitted(false);
					mainActivity.showMode(1);
				}//end if
				// Hidden whether or not the load succeeded.
				PhotoReviewDataManager.getInstance().hideLoading();
			} catch (OutOfMemoryError e) {
				PhotoReviewDataManager.getInstance().hideLoading();
				Log.e(logTag, "Fail to onPictureTaken.", e);
				Toast.makeText(mainActivity, R.string.photoreview_out_of_memory, Toast.LENGTH_SHORT).show();
		    }//end try catch
		}//end if
	}//end onItemClick()
}// class end
