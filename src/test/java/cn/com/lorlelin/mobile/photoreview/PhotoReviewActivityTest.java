package cn.com.lorlelin.mobile.photoreview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.intro.MainActivity;
import shopserver.ShopServer;
import skt.tmall.mobile.history.BrowserManager;
import skt.tmall.mobile.photoreview.PhotoReviewMain;

/**
 * Photo reviews from a shop page's app://photoReview link: writing, taking and picking photos,
 * uploading to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoReviewActivityTest.DeviceCamera.class)
public class PhotoReviewActivityTest {

	static final String TEXT = "The fabric is soft and the colour is exactly as shown in the pictures. Recommended.";

	/** The device's camera: autofocus answers on the main looper, the shutter hands over a JPEG. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Set by the test before each shutter press and shared by every Camera instance.
		 */
		static byte[] picture;
		@RealObject Camera camera;

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			// Posting means the callback runs only when the main looper is idled, after autoFocus
			// has returned.
			new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Shutter first, then the JPEG, both at once; the raw callback is never called.
			shutter.onShutter();
			jpeg.onPictureTaken(picture, camera);
		}
	}

	/** The device's media store: the pictures in the gallery. */
	public static class Gallery extends ContentProvider {
		/**
		 * Empty until a test sets it, so the gallery lists no pictures by default.
		 */
		static String[] paths = {};
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < paths.length; i++) {
				// Each row holds paths[i] and i+1 in the projection's column order, so the
				// projection must name exactly two columns or addRow throws.
				cursor.addRow(new Object[] {paths[i], i + 1});
			}
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private MainActivity main;

	@Test
	public void reviewWithTwoPhotosATitleAndAnItemReachesTheServer() throws Exception {
		PhotoReviewActivity review = openReview();
		addPhoto(review, camera -> {
			FrameLayout frame = camera.findViewById(R.id.layout_one_camera_view);
			SurfaceView preview = (SurfaceView) frame.getChildAt(0);
			// No real surface exists in the test, so the preview's callbacks are fired by hand:
			// created, then changed to the view's size.
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
			holder.emitSurfaceChanged(PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
			// A red 640x480 JPEG becomes the next picture before the bottom center button takes
			// it.
			DeviceCamera.picture = jpeg(Color.RED);
			camera.findViewById(R.id.imgbtn_bottom_center).performClick();
		});
		addPhoto(review, camera -> {
			camera.findViewById(R.id.imgbtn_bottom_album).performClick();
			// The album button starts an activity for a result, answered with a content Uri whose
			// stream is registered as a blue JPEG.
			ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
			Uri uri = Uri.parse("content://media/external/images/media/7");
			shadowOf(camera.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg(Color.BLUE)));
			shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		});
		// The recommend button gives evlPnt 4, so the title popup lists the two titles the JSON
		// gives for rating 4.
		review.findViewById(R.id.radiobtn_recommand).performClick();
		review.findViewById(R.id.btn_select_title).performClick();
		ListView titles = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		AppRun.idleUntil(() -> titles.getChildCount() == 2, 5000);
		titles.getChildAt(0).performClick();
		((Spinner) review.findViewById(R.id.spinner_comboitem)).setSelection(2);
		// Spinner position 2 is the Fits option with value 2, sent as sizeFit; prdNo comes from
		// hiddenItems.
		ShopServer.Upload upload = send(review, TEXT);

		assertEquals(Map.of("evlPnt", "4", "subject", "Good value for money", "contents", TEXT, "sizeFit", "2", "prdNo", "1001"), upload.fields);
		// Photos are cached as uploadimg0.jpg and uploadimg1.jpg and sent as attach_file1 and
		// attach_file2 in the order they were added.
		assertSent(cached(review, 0), upload.files.get("attach_file1"));
		assertSent(cached(review, 1), upload.files.get("attach_file2"));
		assertEquals("Your photo review was uploaded.", ((TextView) review.findViewById(R.id.photoreview_fileupload_finish_title)).getText().toString());
		review.findViewById(R.id.photoreview_fileupload_finish_confirm).performClick();
		assertTrue(review.isFinishing());
		String loaded = shadowOf(BrowserManager.getInstance().getCurrentWebView()).getLastLoadedUrl();
		// Confirming the finish layer closes the form and loads the my-reviews page in the main
		// browser.
		assertTrue(loaded, loaded.startsWith("http://" + AppRun.server().host() + "/page/my-reviews"));
	}

	@Test
	public void deletingTheFirstOfTwoPhotosUploadsTheOtherOne() throws Exception {
		File red = picture("red.jpg", Color.RED), blue = picture("blue.jpg", Color.BLUE);
		// Two JPEGs in the app's files directory become the gallery's rows, red then blue, and
		// registering the provider under MediaStore.AUTHORITY lets the camera screen's strip read
		// them.
		Gallery.paths = new String[] {red.getPath(), blue.getPath()};
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		PhotoReviewActivity review = openReview();
		addPhoto(review, camera -> tapStrip(camera, 0));
		addPhoto(review, camera -> tapStrip(camera, 1));
		// Read before the first photo is deleted; the only upload must start with these bytes, so
		// the remaining photo is the one sent as attach_file1.
		byte[] kept = Files.readAllBytes(cached(review, 1).toPath());
		ViewGroup photos = review.findViewById(R.id.listview_upload_images);
		photos.getChildAt(0).findViewById(R.id.imgbtn_photoreview_2img_over_upload_del).performClick();
		AppRun.idleFor(100);
		assertEquals(1, photos.getChildCount());
		((EditText) review.findViewById(R.id.et_review_title)).setText("Lovely dress");
		ShopServer.Upload upload = send(review, TEXT);

		assertEquals(1, upload.files.size());
		// Only the first kept.length bytes are compared, because the upload can carry more after
		// the file.
		assertArrayEquals(kept, Arrays.copyOf(upload.files.get("attach_file1"), kept.length));
	}

	@Test
	public void titleAndTextRules() throws Exception {
		// Counted first so the last assertion proves that no broken rule sent anything.
		int uploads = AppRun.server().uploads.size();
		PhotoReviewActivity review = openReview();
		EditText title = review.findViewById(R.id.et_review_title), content = review.findViewById(R.id.et_review_subject);
		// Six characters with spaces but four without, and it is refused as shorter than 5, so the
		// spaces are not counted.
		title.setText(" abcd ");
		content.setText(TEXT);
		assertEquals("Please enter a title of at least 5 characters.", alertOnDone(review));
		// 46 characters: the alert comes without tapping done, and the field keeps 45, the JSON's
		// max.
		title.setText("0123456789012345678901234567890123456789012345");
		assertEquals("The title is too long.", alert());
		assertEquals(45, title.length());
		// 49 characters, one short of the JSON's minimum of 50.
		content.setText(TEXT.substring(0, 49));
		assertEquals("Please enter the review text.", alertOnDone(review));
		// Adding " Soooooo good." keeps the length valid but breaks the repetition rule.
		content.setText(TEXT + " Soooooo good.");
		assertEquals("Please do not repeat the same word.", alertOnDone(review));
		// 3001 'x' characters: the field is cut to 3000 and the alert shows at once.
		content.setText(new String(new char[3001]).replace('\0', 'x'));
		assertEquals("The review text can be at most 3000 characters.", alert());
		assertEquals(3000, content.length());
		assertEquals(uploads, AppRun.server().uploads.size());
	}

	/** Starts the app, opens a shop page in the main browser and plays that page's link to the review form. */
	private PhotoReviewActivity openReview() throws Exception {
		main = AppRun.startApp().get();
		BrowserManager.getInstance().loadUrl(main, "http://" + AppRun.server().host() + "/page/my-reviews");
		AppRun.idleUntil(() -> BrowserManager.getInstance().getCurrentWebView() != null, 10000);
		// The form: rating options, titles per rating value, text limits of 50 to 3000, one select
		// item, a hidden prdNo field and the server's upload path.
		String json = "{'uploadUrl':'http://" + AppRun.server().host() + ShopServer.UPLOAD_PATH + "',"
				+ "'satisfaction':{'label':'Rating','name':'evlPnt','point':'100','date':'2016-05-01','options':"
				+ "[{'text':'Best','value':5},{'text':'Good','value':4},{'text':'Fair','value':3},{'text':'Poor','value':1}]},"
				+ "'title':{'name':'subject','min':5,'max':45,'satisfaction':{'5':['Excellent'],'4':['Good value for money','Nice one'],'3':['OK'],'1':['Bad']}},"
				+ "'content':{'name':'contents','rows':5,'min':50,'max':3000},"
				+ "'items':[{'label':'Size','name':'sizeFit','hint':'Choose','options':[{'text':'Choose'},{'text':'Small','value':1},{'text':'Fits','value':2}]}],"
				+ "'hiddenItems':[{'name':'prdNo','type':'hidden','value':'1001'}]}";
		WebView page = BrowserManager.getInstance().getCurrentWebView();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://photoReview/" + URLEncoder.encode(json.replace('\'', '"'), "UTF-8"));
		// The link starts PhotoReviewActivity, which the test builds from that started Intent.
		PhotoReviewActivity review = Robolectric.buildActivity(PhotoReviewActivity.class, AppRun.nextStarted(main)).setup().get();
		AppRun.idleFor(100);
		return review;
	}

	/** The add-photo button, then the camera screen's part, "complete", and the result back to the form. */
	private void addPhoto(PhotoReviewActivity review, Consumer<PhotoReviewMain> take) {
		// A camera is listed before each photo so the camera screen has one to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		review.findViewById(R.id.img_add_review).performClick();
		ShadowActivity.IntentForResult started = shadowOf(review).getNextStartedActivityForResult();
		ActivityController<PhotoReviewMain> controller = Robolectric.buildActivity(PhotoReviewMain.class, started.intent).setup();
		AppRun.idleFor(100);
		take.accept(controller.get());
		// The edit layer shows once the photo has been taken or picked; only then is complete
		// tapped.
		AppRun.idleUntil(() -> controller.get().findViewById(R.id.layout_photo_editone).getVisibility() == View.VISIBLE, 5000);
		controller.get().findViewById(R.id.img_bottom_complete).performClick();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		// The form gets RESULT_CANCELED with no data, yet the photos still reach the upload, so
		// they are not carried in this result.
		shadowOf(review).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		AppRun.idleFor(100);
	}

	/** A tap on a picture of the camera screen's gallery strip. */
	private static void tapStrip(PhotoReviewMain camera, int index) {
		ViewGroup strip = camera.findViewById(R.id.listview_thumbnail_images);
		AppRun.idleUntil(() -> strip.getChildCount() > index, 5000);
		View picture = strip.getChildAt(index);
		// x adds the child's left within the strip to half its width, while y is half its height
		// alone.
		float x = picture.getLeft() + picture.getWidth() / 2f, y = picture.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart at one point, read as a tap.
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Types the text, taps "done" and waits for the finish layer; the upload the stand-in received. */
	private static ShopServer.Upload send(PhotoReviewActivity review, String text) {
		int before = AppRun.server().uploads.size();
		((EditText) review.findViewById(R.id.et_review_subject)).setText(text);
		review.findViewById(R.id.txtNaviBarRight).performClick();
		// The finish layer shows only after the upload; the count must rise by exactly one, and
		// that new entry is returned.
		assertTrue(AppRun.idleUntil(() -> review.findViewById(R.id.photoreview_fileupload_finish_dialog).getVisibility() == View.VISIBLE, 10000));
		assertEquals(before + 1, AppRun.server().uploads.size());
		return AppRun.server().uploads.get(before);
	}

	private static String alertOnDone(PhotoReviewActivity review) {
		review.findViewById(R.id.txtNaviBarRight).performClick();
		return alert();
	}

	private static String alert() {
		// Waits 50 ms so a dialog posted by the click is shown before the latest dialog is read.
		AppRun.idleFor(50);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.txtAlertMessage)).getText().toString();
		dialog.findViewById(R.id.btnAlertApply).performClick();
		return message;
	}

	/** The uploader writes a CRLF after each file's bytes, the stand-in keeps it. */
	private static void assertSent(File photo, byte[] sent) throws Exception {
		byte[] saved = Files.readAllBytes(photo.toPath());
		// Only the saved file's length is compared, so whatever follows the file's bytes in the
		// upload is not checked.
		assertArrayEquals(saved, Arrays.copyOf(sent, saved.length));
	}

	private static File cached(Activity activity, int index) {
		// Cache names count from zero, so the first photo is uploadimg0.jpg.
		return new File(activity.getCacheDir(), "uploadimg" + index + ".jpg");
	}

	private static File picture(String name, int color) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(color));
		}
		return file;
	}

	private static byte[] jpeg(int color) {
		// A 640x480 bitmap filled with one colour, compressed as JPEG at quality 90.
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
