/*
 * Runs the whole app under Robolectric as a single test method. AppRun starts the app and returns
 * the MainActivity controller, and the loop runs the looper until the network images arrive. The
 * decor view is then drawn into a 720 by 1280 bitmap, saved as a PNG, and its texts are printed.
 */
package cn.com.lorlelin.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.com.lorlelin.mobile.intro.InitActivity;
import cn.com.lorlelin.mobile.intro.MainActivity;

/**
 * The start command (see README): the stand-in server, the test-mode domain pointing at it, the
 * launcher's start of InitActivity with the real Application, the start-up sequence run with the
 * looper idled, then MainActivity with the intent it was handed; writes a PNG of the screen and
 * prints its visible texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		System.out.println("Shop server: " + AppRun.site() + "/");
		ActivityController<MainActivity> main = AppRun.startApp();
		View screen = main.get().getWindow().getDecorView();
		// Volley's ImageLoader hands a loaded image to its view in a post delayed by 100 ms, so the
		// looper's clock moves on while waiting until the shown image views hold their images. The
		// window's own layout passes use the smaller default screen, so each round lays it out again.
		long end = System.currentTimeMillis() + 10000;
		// Capped at 10 seconds of real time. The capture then runs whether or not every image
		// arrived.
		for (layOut(screen); !imagesSet(screen) && System.currentTimeMillis() < end; layOut(screen)) {
			AppRun.idle(100);
			Thread.sleep(20);
		}
		// The same 720 by 1280 as layOut, so the drawn screen fills the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png").getAbsoluteFile();
		// The stream is closed even if compress throws.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
		System.out.println("Texts: " + AppRun.visibleTexts(screen));
	}

	private static void layOut(View screen) {
		// Exact specs force this size whatever display Robolectric emulates.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
	}

	/** Whether every shown NetworkImageView with an image URL holds its loaded image (its ImageContainer's bitmap). */
	private static boolean imagesSet(View view) throws Exception {
		// Hidden views and views without a URL count as done, so they never hold up the wait.
		if (view instanceof NetworkImageView && view.isShown() && ((NetworkImageView) view).getImageURL() != null) {
			// The field is private, so it is read by reflection. If the field is absent,
			// NoSuchFieldException ends the run.
			Field container = NetworkImageView.class.getDeclaredField("mImageContainer");
			container.setAccessible(true);
			ImageLoader.ImageContainer image = (ImageLoader.ImageContainer) container.get(view);
			return image != null && image.getBitmap() != null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Stops at the first image that is still missing.
				if (!imagesSet(((ViewGroup) view).getChildAt(i))) {
					return false;
				}
			}
		}
		return true;
	}
}
