/*
 * Decodes images in two passes. A bounds-only pass reads the size, sampleSize picks a power-of-two
 * reduction for the target, and the real decode runs with it. decodeScaled also turns portrait
 * camera data upright and scales it exactly; the other decoders aim at the display size. The
 * remaining helpers recycle an ImageView's bitmap, round corners, parse dates and build the photo
 * review folder paths under the app's files directory.
 */
package skt.tmall.mobile.photoreview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import cn.com.lorlelin.mobile.Mobile11stApplication;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Bitmap decoding for the camera screens, and the folders of the downloaded stickers and templates.
 */
public class BitmapUtil {

	/**
	 * Decodes a camera JPEG, turns it upright for the camera in portrait and scales it to w by h.
	 */
	public static Bitmap decodeScaled(Context context, byte[] data, int w, int h, int cameraId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
		// returned.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// The sample is chosen against w by h before the rotation below swaps the sides.
		options.inSampleSize = sampleSize(options, w, h);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Data that can't be decoded gives null, before any rotation.
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// In portrait, the front camera turns 270 degrees and any other camera 90. Landscape
			// keeps the frame as it is.
			matrix.postRotate(cameraId == CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
		}
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The final scale forces exactly w by h, stretching the image if the aspect ratios differ.
		return Bitmap.createScaledBitmap(rotated, w, h, true);
	}

	/**
	 * Decodes image bytes, sampled down to about the screen size.
	 */
	public static Bitmap decodeBytes(Context context, byte[] data) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, metrics.widthPixels, metrics.heightPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Decodes an image file, sampled down to about the screen size; null when it can't be read.
	 */
	public static Bitmap decodeFromPath(Context context, String path) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, metrics.widthPixels, metrics.heightPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	// The largest power of two that keeps the decoded image at least reqWidth by reqHeight.
	private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		// Both sides must stay at least the requested size. For 4000x3000 to 900x700: 2000x1500
		// fits, so 2; 1000x750 fits, so 4; 500 fails, so the result is 4. For 4000x3000 to
		// 1080x1920, 1500 is below 1920, so the result is 1.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * Takes the bitmap out of the view and recycles it.
	 */
	public static void recycleImageView(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		// Detached first, so the view never draws a recycled bitmap. The bitmap must not be in use
		// by any other view.
		imageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Platforms before the multi-camera API (API 9) reach the front camera only through the
	 * "camera-id" parameter of the default camera.
	 */
	public static boolean isSpecialDevice(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * A copy of the bitmap with its corners rounded by radius pixels.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
		// ARGB_8888 keeps an alpha channel, so the corners can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source bitmap only where the rounded rectangle was drawn, so pixels
		// outside the corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Milliseconds of an update date "yyyy-MM-dd HH:mm:ss"; 0 when it can't be parsed.
	 */
	public static long parseDate(String date) {
		try {
			// Parsed in the device's default time zone. Locale.US fixes how the digits are read.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * The photo review folder in the app's files, ending with a separator.
	 */
	public static String getDir() {
		return Mobile11stApplication.getAppContext().getFilesDir().getAbsolutePath() + "/photoreview/";
	}

	public static String getStickerDirPath() {
		return getDir() + "sticker/";
	}

	public static String getTemplateDirPath() {
		return getDir() + "template/";
	}

	public static void initStickerDir() {
		// mkdirs also creates the parent folders, and its result is ignored, so a folder that
		// already exists is fine.
		new File(getStickerDirPath()).mkdirs();
	}

	public static void initTemplateDir() {
		new File(getTemplateDirPath()).mkdirs();
	}
}
