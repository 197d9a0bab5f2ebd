/*
 * Runs InitActivity's start-up against the ShopServer from AppRun.server() and checks both the
 * requests it receives and what the activity shows. Each test begins in a new process from setUp,
 * and resetServer afterwards clears the failing paths, update info and maintenance flag, because
 * the server is a static field shared by every test. Failures are injected by adding an API path
 * to server.failing before launch. awaitDialog waits up to 15 s for a dialog with a given string,
 * and finishStartUp asserts the sequence ends in an Intent for MainActivity. serverJson reads the
 * same data the app fetched, so expected values come from the server.
 */
package cn.com.lorlelin.mobile.intro;

import static cn.com.lorlelin.mobile.AppRun.dialogWith;
import static cn.com.lorlelin.mobile.AppRun.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.com.lorlelin.mobile.AppRun;
import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.rightmenu.SideMenuView;
import cn.com.lorlelin.mobile.util.AppUtil;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import shopserver.ShopServer;
import skt.tmall.mobile.push.DeviceIdUtil;

/**
 * The start-up sequence (InitActivity) against the stand-in server: preload, update check, push
 * registration, home data, and its failure paths. The exits the dialogs offer end the process
 * (System.exit), so no test clicks them.
 */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	/**
	 * The API paths the start-up calls; other tests in the package reuse PRELOAD and HOME through
	 * this class.
	 */
	static final String PRELOAD = "/api/main/getAppPreloadData2016.do", HOME = "/api/main/getAppHomeData2016.do",
			PUSH_KEY = "/api/push/pushKey.do", NOTICE = "/api/push/noticeInfo.do";
	/**
	 * Shared by all tests, so any state a test sets on it has to be undone in resetServer.
	 */
	static final ShopServer server = AppRun.server();
	private Application app;
	private ActivityController<InitActivity> init;

	@Before
	public void setUp() throws Exception {
		app = AppRun.newProcess();
	}

	@After
	public void resetServer() {
		server.failing.clear();
		server.setUpdateInfo(null, null);
		server.setMaintenance(false);
	}

	static Dialog awaitDialog(int text) {
		// idleUntil's result is not checked; if the dialog never appears within 15000 ms the
		// caller gets null from dialogWith.
		AppRun.idleUntil(() -> dialogWith(text) != null, 15000);
		return dialogWith(text);
	}

	/** Lets the start-up run, answering the one-time push consent with "Allow"; the Intent to MainActivity. */
	static Intent finishStartUp(ActivityController<InitActivity> init) {
		// A null Intent means start-up stopped before starting another activity, which the
		// assertion reports.
		Intent next = AppRun.finishStartUp(init.get(), false);
		assertNotNull("start-up reaches MainActivity", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A GET of the stand-in's answer, as the test's own look at the server's data. */
	static JSONObject serverJson(String path) throws Exception {
		return new JSONObject(AppRun.load("http://" + server.host() + path));
	}

	/** A versionCode as the server writes versions, "x.y.z" for x*10000+y*100+z. */
	private static String version(int code) {
		// Example: code 20105 gives 20105/10000 = 2, 20105/100%100 = 1 and 20105%100 = 5, so
		// "2.1.5"; each part must stay below 100 to map back.
		return code / 10000 + "." + code / 100 % 100 + "." + code % 100;
	}

	@Test
	public void startUpOpensMainWithTheHomeRowsAndTabsFromTheServer() throws Exception {
		init = AppRun.launch();
		Intent next = finishStartUp(init);
		JSONObject preload = serverJson(PRELOAD).getJSONObject("response");
		JSONObject home = serverJson(HOME).getJSONObject("response");

		// The categories are handed to the side menu before MainActivity opens.
		List<String> topCategories = new ArrayList<>(), menu = new ArrayList<>();
		JSONArray categories = preload.getJSONArray("categoryList");
		for (int i = 0; i < categories.length(); i++) {
			// ctgrLv is compared as the string "1", so only level-1 categories, in the server's
			// order, are expected.
			if ("1".equals(categories.getJSONObject(i).getString("ctgrLv"))) {
				topCategories.add(categories.getJSONObject(i).getString("ctgrNm"));
			}
		}
		SideMenuView.categories.forEach(node -> menu.add(node.price));
		// Compared as whole ordered lists, so a missing, extra or reordered category fails.
		assertEquals(topCategories, menu);

		MainActivity main = AppRun.startMain(next).get();
		View screen = main.getWindow().getDecorView();
		// The decor view is measured and laid out at 720x1280 before its visible texts are
		// collected, so the rows have a size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		List<String> texts = AppRun.visibleTexts(screen);

		// The tab strip: the native home tab, then the web tabs' titles cut to 10 characters.
		List<String> tabs = new ArrayList<>();
		tabs.add("主页");
		JSONArray webTabs = preload.getJSONArray("gnbRecommendation");
		for (int i = 0; i < webTabs.length(); i++) {
			String title = webTabs.getJSONObject(i).getString("dispObjNm");
			// Example: a 12-character title keeps its first 10, and trim drops a space left at the
			// cut; a title under 10 characters is kept whole.
			tabs.add(title.substring(0, Math.min(10, title.length())).trim());
		}
		assertEquals(tabs, AppRun.visibleTexts(main.findViewById(R.id.tabs)));

		// Home rows: the weekly deal's price and the first pair of MD recommendations.
		JSONArray md = home.getJSONArray("gbnRecommendList");
		// The price comes from index 1 of thisWeekly, shown with a "$" prefix.
		assertTrue(texts.contains("$" + home.getJSONObject("weekly").getJSONArray("thisWeekly").getJSONObject(1).getString("PRC2")));
		assertTrue(texts.contains(md.getJSONObject(0).getString("PRDNM")));
		assertTrue(texts.contains(md.getJSONObject(1).getString("PRDNM")));
	}

	@Test
	public void theSplashImageDownloadedAtStartUpShowsOnTheNextStart() throws Exception {
		init = AppRun.launch();
		// The splash bitmap is stored in the background, so the test waits up to 15 s before
		// checking that the stored banner URL matches the first appSplash entry.
		assertTrue(AppRun.idleUntil(() -> PreferenceHelper.getBitmap("STRING_SPLASH_BITMAP") != null, 15000));
		assertEquals(serverJson(PRELOAD).getJSONObject("response").getJSONArray("appSplash").getJSONObject(0).getString("lnkBnnrImgUrl"),
				PreferenceHelper.getString("STRING_SPLASH_BANNER_IMAGE_URL", null));

		// The second launch has no preload data in memory, so its splash can only come from what
		// was stored.
		PreloadData.getInstance().setPreloadJson(null);
		Drawable splash = ((ImageView) AppRun.launch().get().findViewById(R.id.intro_image_bi)).getDrawable();
		// A drawable built from a resource reports its resource id; -1 shows it was made from the
		// stored bitmap.
		assertEquals("the stored image, not the layout's", -1, shadowOf(splash).getCreatedFromResId());
	}

	@Test
	public void startUpGoesOnWhenThePermissionsAreDenied() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		init = AppRun.launch();
		// The activity asks for the permissions with request code 100, and the test answers as the
		// system would.
		ShadowActivity.PermissionsRequest request = shadowOf(init.get()).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		// Taking the started permission screen off the queue means the later look at the next
		// started activity finds MainActivity.
		shadowOf(init.get()).getNextStartedActivity(); // the system's permission screen
		// Both permissions are denied, in the order requested; start-up must still reach
		// MainActivity.
		init.get().onRequestPermissionsResult(100, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		finishStartUp(init);
	}

	@Test
	public void thePushKeyAndTheConsentReachTheServer() {
		init = AppRun.launch();
		finishStartUp(init);
		// The channel id saved by the push service is the key the app must send, and the server
		// must hold it with pushAgree Y under this device's id.
		String channelId = app.getSharedPreferences("baidu_pushservice", 0).getString("channel_id", null);
		assertEquals(channelId, received(PUSH_KEY).get(0).param("pushKey"));
		assertEquals(channelId, server.devices.get(DeviceIdUtil.getDeviceId(app)).get("pushKey"));
		assertEquals("Y", server.devices.get(DeviceIdUtil.getDeviceId(app)).get("pushAgree"));
	}

	@Test
	public void aFailingKeySendIsTriedThreeTimesThenStartUpGoesOnWithoutConsent() {
		server.failing.add(PUSH_KEY);
		init = AppRun.launch();
		// With every key send failing, the next screen starts only after the tries run out.
		assertTrue(AppRun.idleUntil(() -> AppRun.nextStarted(init.get()) != null, 15000));
		// Exactly three requests: no more are sent after the third failure.
		assertEquals(3, received(PUSH_KEY).size());
		// No consent dialog is shown when the key never reached the server.
		assertNull(dialogWith(R.string.message_approval));
	}

	@Test
	public void aVersionBelowMinorVersionGetsTheUpdateDialogWhoseOtherButtonExits() {
		int code = AppUtil.getInstance().getVersionCode();
		// Both versions written are above the installed one: code+100 and code+1, e.g. 20105 gives
		// "2.2.5" and "2.1.6".
		server.setUpdateInfo(version(code + 100), version(code + 1));
		init = AppRun.launch();
		Dialog update = awaitDialog(R.string.message_update_now);
		assertNotNull(update);
		assertTrue(AppRun.visibleTexts(update.getWindow().getDecorView()).contains(app.getString(R.string.update_msg)));
		// The other button is "Exit" (exitApp: finish, then System.exit), not "Later".
		assertEquals(View.VISIBLE, update.findViewById(R.id.btnAlertCancel).getVisibility());
		assertEquals(app.getString(R.string.message_exit), ((TextView) update.findViewById(R.id.txtAlertCancel)).getText().toString());
	}

	@Test
	public void laterIsOfferedOncePerMajorVersion() throws Exception {
		int code = AppUtil.getInstance().getVersionCode();
		// Here the second version equals the installed one and only the first is newer, which
		// brings the dialog offering Later.
		server.setUpdateInfo(version(code + 100), version(code));
		init = AppRun.launch();
		awaitDialog(R.string.message_later).findViewById(R.id.btnAlertCancel).performClick();
		finishStartUp(init);

		// A second launch in the same process with the preload cleared; after Later was tapped, no
		// update dialog may show again for this version.
		PreloadData.getInstance().setPreloadJson(null);
		init = AppRun.launch();
		finishStartUp(init);
		assertNull(dialogWith(R.string.message_update_now));
	}

	@Test
	public void aPreloadFailureOffersRetry() {
		server.failing.add(PRELOAD);
		init = AppRun.launch();
		Dialog retry = awaitDialog(R.string.message_retry);
		assertTrue(AppRun.visibleTexts(retry.getWindow().getDecorView()).contains(app.getString(R.string.message_exit)));

		// The failure is cleared before Retry so the second preload succeeds; the count of 2
		// proves Retry sent a new request.
		server.failing.clear();
		retry.findViewById(R.id.btnAlertApply).performClick();
		finishStartUp(init);
		assertEquals(2, received(PRELOAD).size());
	}

	@Test
	public void theThirdPreloadFailureShowsTheServersNotice() throws Exception {
		// With maintenance on every preload fails, and each Retry sends one more request.
		server.setMaintenance(true);
		init = AppRun.launch();
		for (int i = 0; i < 2; i++) {
			awaitDialog(R.string.message_retry).findViewById(R.id.btnAlertApply).performClick();
		}
		// After the third failure the dialog offers only Exit and shows the text of
		// /shutdown_info.js, fetched once.
		Dialog notice = awaitDialog(R.string.message_exit);
		assertEquals(3, received(PRELOAD).size());
		assertEquals(1, received("/shutdown_info.js").size());
		List<String> texts = AppRun.visibleTexts(notice.getWindow().getDecorView());
		assertTrue(texts.contains(serverJson("/shutdown_info.js").getString("contents")));
		assertFalse(texts.contains(app.getString(R.string.message_retry)));
	}

	@Test
	public void aPushStartWhoseMessageCannotBeFetchedStillOpensMain() {
		server.failing.add(NOTICE);
		// Builds InitActivity directly with push extras, as a notification would start it.
		init = Robolectric.buildActivity(InitActivity.class, new Intent(app, InitActivity.class)
				.putExtra("msg_id", "9001").putExtra("msg_type", "01")).setup();
		Intent next = finishStartUp(init);

		// The notice is requested once, and although it fails, msg_id is still passed on to
		// MainActivity and InitActivity finishes.
		assertEquals(1, received(NOTICE).size());
		assertEquals("9001", next.getStringExtra("msg_id"));
		assertTrue(init.get().isFinishing());
	}

	@Test
	public void aHomeFailureOffersRetry() {
		server.failing.add(HOME);
		init = AppRun.launch();
		Dialog retry = awaitDialog(R.string.message_retry);
		// Home was requested once and did not retry on its own before the dialog appeared.
		assertEquals(1, received(HOME).size());

		server.failing.clear();
		retry.findViewById(R.id.btnAlertApply).performClick();
		finishStartUp(init);
		assertEquals(2, received(HOME).size());
	}
}
