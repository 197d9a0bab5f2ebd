package skt.tmall.mobile.photoreview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import skt.tmall.mobile.dialog.AppLogger;

/**
 * 카메라 Preview
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder surfaceHolder = null;
	private int flashState = 0;
	private Context context;
	private Camera camera;
	private int displayOrientation;
	private int cameraId;
	private boolean previewing = false;
	
	private PreviewListener listener;

	/**
	 * Runs on each shutter event and plays a system sound effect through the AudioManager, so
	 * context must stay usable while a capture is in progress.
	 */
	private final ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {
			AudioManager amanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			amanager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT);
		}
	};

	public CameraPreview(Context context, int cameraId) {
		super(context);
		this.context = context;
		this.cameraId = cameraId;

		initialize();
	}

	public CameraPreview(Context context, int cameraId, PreviewListener listener) {
		super(context);
		this.context = context;
		this.cameraId = cameraId;
		this.listener = listener;

		initialize();
	}

	/**
	 * SurfaceView 생성 및 설정 초기화 하기
	 */
	private void initialize() {
		// At construction camera is still null, so this only clears previewing.
		releaseCamera();

		// The holder callback is registered once; the camera itself is opened in surfaceCreated,
		// not here.
		if(surfaceHolder == null) {
			this.surfaceHolder = getHolder(); 
			this.surfaceHolder.addCallback(this);
			this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Preview rotation follows the UI orientation: landscape uses 0 degrees, portrait or any
		// other value uses 90.
		switch (this.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			displayOrientation = 0;
			break;

		case Configuration.ORIENTATION_PORTRAIT:
		default:
			displayOrientation = 90;
			break;
		}
	}

	/**
	 * SurfaceHolder 기능 구현 (surfaceChanged())
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// If surfaceCreated could not open the camera this does nothing, and the listener has
		// already been told false there.
		if (camera != null) {
			try {
				Parameters parameters = camera.getParameters();

				setPreviewAutoFocus(parameters);

				// On devices flagged by BitmapUtil.isSpecialDevice, cameraId 1 skips size
				// selection and gets a fixed 240x320 preview plus a "camera-id" parameter.
				if(true == BitmapUtil.isSpecialDevice(this.context) && 1 == cameraId) {
					parameters.set("camera-id", 2);
					parameters.setPreviewSize(240, 320);
				} else {
	
					// If size selection throws, cameraId 1 gets the same fixed fallback as above;
					// other ids keep whatever parameters were set before the throw.
					try {
						configureParameters(parameters, w, h);
					} catch(Exception e) {
						if(1 == cameraId) {
							parameters.set("camera-id", 2);
							parameters.setPreviewSize(240, 320);
						}
					}
	
				}

				// Parameters are applied before the orientation; the preview display must be
				// attached before startPreview.
				camera.setParameters(parameters);
				camera.setDisplayOrientation(displayOrientation);

				// Errors from attaching the display or starting the preview stop here, so
				// previewing is still set true below; it becomes false only when reading or
				// applying parameters throws.
				try {
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
				} catch(IOException ioe) {
					AppLogger.logError("11st-PhotoReviewCameraPreview", "Fail to surfaceChanged().", ioe);
				} catch(RuntimeException re) {

				} 
				previewing = true;
			} catch (Exception e) {
				previewing = false;
			}
			// The listener hears the outcome on every surface change, not only the first.
			if(listener != null) {
				listener.onResult(previewing);
			}
		}
	}

	/**
	 * SurfaceHolder 기능 구현 (surfaceCreated())
	 */
	@SuppressLint("NewApi")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Opening a camera by id needs API level 9; older versions open the default back
			// camera and ignore cameraId.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				camera = Camera.open(cameraId);
			} else {
				camera = Camera.open();
			}
		} catch(Exception e) {
			// On failure camera stays null, so this is the only result the listener receives for
			// this surface.
			if(listener != null) {
				listener.onResult(false);
			}
			AppLogger.logError("11st-PhotoReviewCameraPreview", "Fail to surfaceCreated().", e);
		}
	}

	/**
	 * SurfaceHolder 기능 구현 (surfaceDestroyed())
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is held only while the surface exists and is reopened on the next
		// surfaceCreated.
		releaseCamera();
	}

	/**
	 * 카메라 리소스 release() 하기
	 */
	public void releaseCamera() {
		// Can be called repeatedly; once camera is null only previewing is reset.
		previewing = false;

		if (camera != null) {
			try {
				// Preview is stopped and the callback cleared before release; camera becomes null
				// only if all three calls succeed.
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.release();	
				camera = null;
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		// Only stores the angle; it takes effect at the next surfaceChanged.
		switch (config.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			displayOrientation = 0;
			break;

		case Configuration.ORIENTATION_PORTRAIT:
		default:
			displayOrientation = 90;
			break;
		}
	}

	/**
	 * 카메라 설정 파라미터 구성  configureParameters(Parameters parameters, int w, int h)
	 *
	 * @param parameters 카메라 파라미터
	 */
	private void configureParameters(Parameters parameters, int w, int h) {
		// Preview size follows the surface ratio, matched by height; picture size then aims at
		// 640x480 with width capped at 640.
		List<Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

		List<Size> supportedPictureSizes = parameters.getSupportedPictureSizes();

		// 비율 체크하여 우선 사이즈 선택
		Size size = chooseSizeByHeight(supportedPreviewSizes, w, h);

		if(supportedPreviewSizes.contains(size)) {
			// 지원된다면 사용하도록 처리
		} else {
			// 지원 목록에 없다면 가능한 최대 사이즈 가져오기
			size = choosePreviewSize(w, h);
		}

		parameters.setPreviewSize(size.width, size.height);

		if(supportedPictureSizes != null) {
			// Tries sizes at most 640 wide whose ratio is within 0.1 of 4:3 (1.333), closest to
			// 640 wide, then any size at most 640 wide.
			size = chooseSizeByWidth(supportedPictureSizes, 640, 480, 640);

			if(!supportedPictureSizes.contains(size)) {
				// 지원 목록에 없다면 가능한 최대 사이즈 가져오기
				size = choosePictureSize(480, 640);

				if(!supportedPictureSizes.contains(size)) {
					// Last resort takes the entry a quarter into the list, e.g. index 2 of 10
					// sizes; an empty list throws here, which surfaceChanged catches.
					int index = supportedPictureSizes.size();
					index /= 4;
					size = supportedPictureSizes.get(index);
				}
			}

			if(size != null) {
				parameters.setPictureSize(size.width, size.height);	
			}
		}
	}


	/**
	 * width를 기준으로 한 비율 사이즈 가져오기  chooseSizeByWidth(List<Size> sizes, int w, int h, int DEFAULT_WIDTH).
	 * 우선 비율로 찾고 비율 없으면 너비가 가장 가까운 사이즈 가져오기 
	 *
	 * @param sizes 지원가능한 사이즈 리스트
	 */
	private Size chooseSizeByWidth(List<Size> sizes, int w, int h, int maxWidth) {
		// Sizes wider than maxWidth are never chosen, and minDiff starting at maxWidth
		// also bounds the width distance. E.g. w=640, h=480: 640x480 wins with diff 0. Returns
		// null if nothing fits.
		Size selectedSize = null;
		final double ASPECT_EPSILON = 0.1;
		double ASPECT_TOLERANCE = ASPECT_EPSILON;
		double targetRatio = (double)w/h;
		double minDiff = maxWidth;

		if (sizes == null) return null;

		for (Size size : sizes) {
			if(size.width <= maxWidth) {
				double ratio = (double)size.width / size.height;
				if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
					continue;
				}
				if (Math.abs(size.width - w) < minDiff) {
					selectedSize = size;
					minDiff = Math.abs(size.width - w);
				}
			}
		}

		if (selectedSize == null) {
			// Cannot find the one match the aspect ratio.
			// Ignore the requirement.
			minDiff = maxWidth;
			for (Size size : sizes) {
				if(size.width <= maxWidth) {
					if (Math.abs(size.width - w) < minDiff) {
						selectedSize = size;
						minDiff = Math.abs(size.width - w);
					}
				}
			}
		}

		return selectedSize;
	}

	/**
	 * 가능한 Maximum 해상도 사이즈 가져오기
	 */
	private Size choosePreviewSize(int w, int h) {
		// Largest preview size by area within w by h; on equal area the first listed wins. Returns
		// null if none fits. Needs an open camera.
		Size selectedSize = null;

		List<Size> sizes = camera.getParameters().getSupportedPreviewSizes();
		for(int i = 0; i < sizes.size(); i++) {
			if(sizes.get(i).width <= w && sizes.get(i).height <= h) {
				if (selectedSize != null) {
					int size = selectedSize.width * selectedSize.height;
					int newSize = sizes.get(i).width *sizes.get(i).height;
					if (newSize <= size) {
						continue;
					}
				}
				selectedSize = sizes.get(i);
			}
		}

		return selectedSize;
	}

	/**
	 * 저장을 위한 가능한 유일한 Maximum 사이즈 가져오기  choosePictureSize(int w, int h)
	 */
	private Size choosePictureSize(int w, int h) {
		// Same rule for picture sizes; a RuntimeException while scanning returns whatever was
		// selected so far, possibly null.
		Size selectedSize = null;

		Parameters param = camera.getParameters();
		try {
			List<Size> sizes = param.getSupportedPictureSizes();
			for(int i = 0; i < sizes.size(); i++) {
				if(sizes.get(i).width <= w && sizes.get(i).height <= h) {
					if (selectedSize != null) {
						int size = selectedSize.width * selectedSize.height;
						int newSize = sizes.get(i).width *sizes.get(i).height;
						if (newSize <= size) {
							continue;
						}
					}
					selectedSize = sizes.get(i);
				}
			}
		} catch (RuntimeException e) {
		}

		return selectedSize;
	}

	/**
	 * 높이를 기준으로 한 비율 사이즈 가져오기  chooseSizeByHeight(List<Size> sizes, int w, int h)
	 * 우선 비율로 찾고 비율 없으면 높이가 가장 가까운 사이즈 가져오기 
	 *
	 * @param sizes 지원가능한 사이즈 리스트
	 */
	private Size chooseSizeByHeight(List<Size> sizes, int w, int h) {
		// No width cap: among sizes within 0.1 of w/h, the height closest to h wins, earlier
		// entries on ties. A portrait surface 1080x1920 (0.56) matches no 1920x1080 (1.78), so the
		// fallback ignores ratio.
		Size selectedSize = null;
		final double ASPECT_EPSILON = 0.1;
		double ASPECT_TOLERANCE = ASPECT_EPSILON;
		double targetRatio = (double)w/h;
		double minDiff = Double.MAX_VALUE;

		if (sizes == null) return null;

		for (Size size : sizes) {
			double ratio = (double)size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(size.height - h) < minDiff) {
				selectedSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}

		if (selectedSize == null) {
			// Cannot find the one match the aspect ratio.
			// Ignore the requirement.
			minDiff = Double.MAX_VALUE;
			for (Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					selectedSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}

		return selectedSize;
	}

	/**
	 * 사진 찍기 takePicture(final PictureCallback pictureCallback)
	 */
	public boolean takePicture(final PictureCallback pictureCallback) {
		// Flash mode is applied before focusing; the picture is taken in the autofocus callback
		// whether or not focus succeeded.
		if(camera != null) {
			applyFlashMode();

			camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean result, Camera camera) {
					try {
						CameraPreview.this.camera.takePicture(shutterCallback, null, pictureCallback);
					} catch(Exception e) {
						// Here the loading dialog is hidden only when the capture call throws.
						PhotoReviewDataManager.getInstance().hideLoading();
					}
				}
			});

			// True means a capture was requested, not that it completed.
			return true;
		}

		PhotoReviewDataManager.getInstance().hideLoading();

		return false;
	} 

	/**
	 * 카메라 Preview 시작 startPreview() 
	 */
	public void startPreview() {
		if(camera != null) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * 카메라 Preview 중지 stopPreview()
	 */
	public void stopPreview() {
		if(camera != null) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 카메라 플래시 모드 변경 cycleFlashMode()
	 */
	public void cycleFlashMode() {
		// Cycles 0, 1, 2, then back to 0; applyFlashMode maps each value to a mode.
		flashState++;

		if (flashState>2) {
			flashState = 0;
		}
	}

	/**
	 * 카메라 플래시 모드 설정 setFlashValue(int flashValue)
	 */
	public void setFlashValue(int flashValue) {
		// Not range-checked; a value outside 0 to 2 makes applyFlashMode change nothing.
		flashState = flashValue;
	}


	/**
	 * Only stores the id; it is used the next time the surface is created.
	 */
	public void setCameraId(int cameraId){
		this.cameraId = cameraId;	
	}

	/**
	 * 카메라 플래시 모드 가져오기 getFlashState()
	 */
	public int getFlashState() {
		return flashState;
	}

	/**
	 * 카메라 플래시 모드 지원여부 supportsFlash().
	 */
	public boolean supportsFlash() {
		// Needs an open camera; any non-null list of flash modes counts as support.
		Parameters parameters = camera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();

		if(flashModes == null) 
			return false;

		return true;
	}

	/**
	 * 카메라 플래시 모드 설정 applyFlashMode()
	 */
	private void applyFlashMode() {
		Parameters parameters = camera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();

		if(flashModes == null) {
			return;
		}

		// 0 is auto, 1 torch with on as fallback, 2 off; a mode the device lacks leaves the
		// current setting unchanged.
		switch(flashState) {
		case 0:
			if(flashModes.contains(Parameters.FLASH_MODE_AUTO)) {
				parameters.setFlashMode(Parameters.FLASH_MODE_AUTO);
				camera.setParameters(parameters);
			}
			break;

		case 1:
			if(flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
			}
			else if(flashModes.contains(Parameters.FLASH_MODE_ON)) {
				parameters.setFlashMode(Parameters.FLASH_MODE_ON);
				camera.setParameters(parameters);
			}
			break;

		case 2:
			if(flashModes.contains(Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			}
			break;
		}
	}

	/**
	 * 카메라 Auto 포커스 설정 setPreviewAutoFocus(Parameters parameters)
	 */
	private void setPreviewAutoFocus(Parameters parameters) {
		// Prefers continuous-picture, then continuous-video, else leaves focus as is. It writes to
		// the camera at once, and surfaceChanged applies the same parameters again.
		List<String> focusModes = parameters.getSupportedFocusModes();

		String foucsMode = "";

		// 지원되는 모드 선택하기
		if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			foucsMode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		} else if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
			foucsMode = Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
		}

		if (!foucsMode.equals("")) {
			parameters.setFocusMode(foucsMode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Receives true when the preview was configured, false when opening or configuring failed.
	 */
	public interface PreviewListener {
		public void onResult(boolean success);
	}
}
