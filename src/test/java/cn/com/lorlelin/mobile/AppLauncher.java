package cn.com.lorlelin.mobile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;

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
		AppRun.pointAtServer();
		System.out.println("Shop server: http://" + AppRun.server().host() + "/");
		ActivityController<InitActivity> init = AppRun.launch();
		// The device's part: the one-time push consent dialog is answered "allow".
		AppRun.idleUntil(() -> AppRun.nextStarted(init.get()) != null || ShadowDialog.getLatestDialog() != null, 20000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View apply = dialog.findViewById(R.id.btnAlertApply);
			System.out.println("Dialog: " + AppRun.visibleTexts(dialog.getWindow().getDecorView()));
			apply.performClick();
		}
		AppRun.idleUntil(() -> AppRun.nextStarted(init.get()) != null, 20000);
		Intent next = AppRun.nextStarted(init.get());
		if (next == null) {
			System.out.println("Start-up did not reach MainActivity; splash shows: " + AppRun.visibleTexts(init.get().getWindow().getDecorView()));
			return;
		}
		ActivityController<MainActivity> main = AppRun.startMain(next);
		AppRun.idleFor(3000);
		View screen = main.get().getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
		System.out.println("Texts: " + AppRun.visibleTexts(screen));
	}
}
