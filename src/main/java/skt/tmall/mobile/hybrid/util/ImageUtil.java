/*
 * Loads bitmaps by URL through a file cache in the app's files directory. getCachePath maps a URL
 * to a local file named after its last path segment. loadBitmap decodes that file when it exists
 * and is non-empty; otherwise, below API 14 only, it downloads the URL into the file and decodes
 * it. loadDrawable wraps the result, and createStateDrawable builds a state-based background from
 * up to four drawables. cacheDir is static state filled by the first getCachePath call and reused
 * after that.
 */
package skt.tmall.mobile.hybrid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import skt.tmall.mobile.dialog.AppLogger;

public class ImageUtil {

	public static final boolean SUPPORTS_JELLY_BEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

	/**
	 * Set from the Context of the first getCachePath call; every later call reuses it, whatever
	 * Context it passes.
	 */
	private static String cacheDir = null;

	/**
	 * Creates every directory above the file, taking all text before the last '/' as the
	 * directory, so "/data/files/img/a.png" gives "/data/files/img"; a path with no '/' creates
	 * nothing.
	 */
	public static void ensureParentDir(String localPath) {
		int index = localPath.lastIndexOf('/');
		if (index >= 0) {
			String parentDir = localPath.substring(0, index);
			File fileObj = new File(parentDir);
			if (!fileObj.exists()) {
				fileObj.mkdirs();
			}
		}
	}

	/**
	 * Synchronized on the class, so only one thread at a time reads, downloads or writes cache
	 * files. Every exception is caught and logged, and the method then returns null, as it does
	 * when decoding fails.
	 */
	public static synchronized Bitmap loadBitmap(Context context, String urlStr) {

		Bitmap bitmap = null;
		try {
			String localPath = getCachePath(context, urlStr);

			File localFileObj = new File(localPath);
			// An empty cache file counts as a miss, and so does a file that fails to decode; both
			// fall through to the download branch.
			if (localFileObj.exists() && localFileObj.length() > 0L) {
				bitmap = BitmapFactory.decodeFile(localPath);
				if (bitmap != null) {
					return bitmap;
				}
			}

			// downloading is only allowed on old platforms
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				// The parent directory must exist before FileOutputStream can create the cache
				// file.
				ensureParentDir(localPath);
				URL url = new URL(urlStr);

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// A read or connect that takes longer than 4 seconds throws, and the catch below
				// turns that into a null result.
				urlConnection.setReadTimeout(4000);
				urlConnection.setConnectTimeout(4000);

				InputStream in = urlConnection.getInputStream();

				// Writes over any existing cache file, including an empty or undecodable one.
				FileOutputStream out = new FileOutputStream(localFileObj);
				byte[] buffer = new byte[1024];
				int size = -1;
				while ((size = in.read(buffer)) != -1) {
					out.write(buffer, 0, size);
				}
				in.close();
				out.close();
				// Decodes from the written file rather than the network stream, so the returned
				// bitmap is what later cache hits will decode.
				bitmap = BitmapFactory.decodeFile(localPath);
				if (bitmap == null) {
					AppLogger.logError("Acme-HBImageUtil", "Fail to decodeFile. localPath:" + localPath + " url:" + urlStr);
				}
			} else {
				// On API 14 and later, a cache miss returns null without touching the network.
				AppLogger.logError("Acme-HBImageUtil", "Can't download at UI thread. url:" + urlStr);
			}

		} catch (Exception e) {
			AppLogger.logError("Acme-HBImageUtil", "Fail to getDrawableFromUrl:" + urlStr + " error: " + e.getMessage(), e);
		}

		return bitmap;
	}

	public static BitmapDrawable loadDrawable(Context context, String urlStr) {
		Bitmap bitmap = loadBitmap(context, urlStr);
		// Uses the BitmapDrawable constructor that takes no Resources, and the bitmap may be null
		// when loading failed.
		return new BitmapDrawable(bitmap);
	}

	public static String getCachePath(Context context, String urlStr) {
		if (cacheDir == null) {
			cacheDir = context.getFilesDir().getAbsolutePath();
		}

		// the file name keeps its leading '/'
		String filename = urlStr.substring(urlStr.lastIndexOf("/"));
		return cacheDir + "/" + filename;
	}

	/**
	 * StateListDrawable uses the first entry that matches, in the order added. Because selected is
	 * added before pressed, a selected view keeps its selected drawable while pressed. The pressed
	 * drawable also serves for focus, and if it is null the selected drawable covers pressed and
	 * focused. The normal drawable applies only when the view is enabled and not selected, pressed
	 * or focused. A null argument adds no entry.
	 */
	public static StateListDrawable createStateDrawable(Drawable normalDrawable, Drawable pressedDrawable,
			Drawable selectedDrawable, Drawable disabledDrawable) {
		StateListDrawable bg = new StateListDrawable();
		if (normalDrawable != null)
			bg.addState(new int[] { -android.R.attr.state_selected, -android.R.attr.state_pressed,
					-android.R.attr.state_focused, android.R.attr.state_enabled }, normalDrawable);

		if (selectedDrawable != null) {
			bg.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
			if (pressedDrawable != null) {
				bg.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
				bg.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
			} else {
				bg.addState(new int[] { android.R.attr.state_pressed }, selectedDrawable);
				bg.addState(new int[] { android.R.attr.state_focused }, selectedDrawable);
			}
		} else if (pressedDrawable != null) {
			bg.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
			bg.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
		}
		if (disabledDrawable != null) {
			bg.addState(new int[] { -android.R.attr.state_enabled }, disabledDrawable);
		}
		return bg;
	}
}
