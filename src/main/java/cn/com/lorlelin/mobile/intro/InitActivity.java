/*
 * Runs the app's startup screen: it asks for location and phone-state permissions, shows a splash
 * image with a loading animation, and then fetches preload data, optional update info and home
 * data before handing off to MainActivity. Two asynchronous threads of work run at once: the
 * preload and home-data requests, tracked in processState, and Baidu push registration, tracked in
 * pushKeyState. Both end in finishStartup, which opens MainActivity only once the home data is in
 * and the push work is either finished or still waiting on a key. Request failures lead to retry
 * dialogs. Repeated preload failures fall back to a server notice check that can only exit the
 * app.
 */
package cn.com.lorlelin.mobile.intro;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.home.HomeData;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.Banner;
import cn.com.lorlelin.mobile.home.HomeDataResponse.HomeResponse.WeeklyDeal;
import cn.com.lorlelin.mobile.home.PreloadData;
import cn.com.lorlelin.mobile.gcm.RegistrationManager;
import cn.com.lorlelin.mobile.rightmenu.SideMenuView;
import cn.com.lorlelin.mobile.util.AppUtil;
import cn.com.lorlelin.mobile.util.CrashlyticsHelper;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.HCookieManager;
import cn.com.lorlelin.mobile.util.PermissionUtil;
import cn.com.lorlelin.mobile.util.PreferenceHelper;
import cn.com.lorlelin.mobile.util.RequestHelper;
import cn.com.lorlelin.mobile.util.ScreenUtil;
import cn.com.lorlelin.mobile.util.StringUtil;
import cn.com.lorlelin.mobile.view.CustomToast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.dialog.AlertDialogHelper;
import skt.tmall.mobile.history.ApiUrls;
import skt.tmall.mobile.push.DeviceIdUtil;
import skt.tmall.mobile.push.domain.PushContentsData;

/**
 * Entry point of the app
 * Load app configuration, preload data
 */
public class InitActivity extends Activity {

    /**
     * Tag for every DebugLog call here, including the static push-key entry point and the nested
     * handler.
     */
    private static final String LOG_TAG = InitActivity.class.getSimpleName();

    /**
     * Held so that finish can stop the animation; it is set to null once stopped.
     */
    private AnimationDrawable loadingAnimation;

    /**
     * Public and static, so other classes can read or change it; nothing in this class reads it.
     */
    public static int splashDelayMs = 400;

    private String splashImageUrl, splashStartDate, splashEndDate; // custom Splash banner info
    private Bitmap splashBitmap; // store custom Splash image in memory
    private boolean hasSplashImage; // determine whether to show custom Splash image or default Splash image

    /**
     * Advances from NO_STATE to FINISHED_GET_PRELOAD after a valid preload, then to
     * FINISHED_GET_HOME_DATA after home data is stored; finishStartup opens MainActivity only in
     * the last state.
     */
    private ProcessState processState = ProcessState.NO_STATE;

    /**
     * Created on the thread that builds the activity, the main thread, so posted runnables may
     * touch views.
     */
    private final Handler handler = new Handler();

    /**
     * indicate the current state of getting the Baidu push key and
     *  sending it to the server
     */
    private PushKeyState pushKeyState = PushKeyState.WAITING_TO_RECEIVE_TOKEN_CALLBACK;

    /**
     * indicate whether sending the Baidu push key to the server is in progress,
     *  so that repeated calls are ignored meanwhile
     */
    private boolean tokenSendInProgress = false;
    private final boolean initialized = true;
    /**
     * Counts failed push-key sends in this activity instance; the third failure stops the retries.
     */
    private int tokenSendRetries = 0;
    /**
     * Trimmed Baidu user id from the latest accepted callback, or "" when the callback gave null;
     * retries reuse it.
     */
    private String userId = null;
    private final boolean autoStart = true;
    /**
     * Counts preload failures since the last response that parsed past the status check; at three,
     * showPreloadRetry switches to the notice check.
     */
    private int preloadRetries = 0;
    /**
     * Set just before preloading images and opening MainActivity, so later finishStartup calls
     * from the other thread of work do nothing.
     */
    private boolean startupDone = false;
    /**
     * Time in milliseconds of the last back press that showed the toast; 0 means none yet.
     */
    private long lastBackPressTime = 0;
    /**
     * Static so other classes can read the advertising id, but it is written on a background
     * thread and stays null until that lookup ends.
     */
    public static String advertisingId = null;
    /**
     * Static so that handleBaiduTokenPushKey, which is called without an activity, can reach the
     * current instance; initBaidu replaces it on each start.
     */
    private static BaiduRegistrationHandler baiduHandler = null;

    /**
     * Continues to startMainFlow at once when the permission check returns true; otherwise the
     * flow resumes in onRequestPermissionsResult or onActivityResult under request code 100.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Request code 100 here must match the checks in onRequestPermissionsResult and
        // onActivityResult, or startup would never resume after the prompt.
        if (PermissionUtil.getInstance().checkPermissions(this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE }, 100, true)) {
            startMainFlow();
        }
    }

    /**
     * Both outcomes call startMainFlow, so startup goes on whether or not the user grants the
     * permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 100) {
            PermissionUtil.getInstance().handlePermissionResult(this, false, 100, permissions, grantResults, new PermissionUtil.PermissionCallback() {
                @Override
                public void onGranted() {
                    startMainFlow();
                }
                @Override
                public void onDenide() {
                    startMainFlow();
                }
            });
        }
    }

    /**
     * Chooses between forwarding to an already loaded app and running the full startup; it is
     * reached from onCreate, the permission result or onActivityResult.
     */
    private void startMainFlow() {
        // These cookies are set only in debug builds, before any request is made, so every later
        // web request carries them.
        if (DebugLog.debugEnabled) {
            CookieManager.getInstance().setCookie(".shop.example", "TZONE=devcn11");
            CookieManager.getInstance().setCookie(".storefront.example", "TZONE=devcn11");
            CookieManager.getInstance().setCookie(".market.example", "TZONE=devcn11");
            CookieManager.getInstance().setCookie(".mall.example", "TZONE=devcn11");
            CookieManager.getInstance().setCookie("m.shop.example", "IESESSION=alive");
        }

        // Preload JSON that is still held in the process-wide singleton means an earlier startup
        // already finished. The intent, possibly a push launch, is passed straight to
        // MainActivity, and this screen closes without reloading anything.
        if (PreloadData.getInstance().getPreloadJson() != null && getIntent() != null) {
            DebugLog.debug(LOG_TAG, "onCreate(), preload JSON already existed, it means already running !!!");
            MainActivity.startMainActivity(this, getIntent());
            finish();
        } else {
            DebugLog.debug(LOG_TAG, "onCreate(Bundle)");
            init();
        }
    }

    /**
     * Order matters: loadStoredSplashImage fills splashImageUrl before the preload callback
     * compares it with the server's splash info, and initBaidu creates the push handler before any
     * token can arrive.
     */
    private void init() {
        // load custom Splash info from Preference
        ImageView introImageView = (ImageView) findViewById(R.id.intro_image_bi);
        loadStoredSplashImage();
        // A stored bitmap is shown only when it is inside its date window; otherwise the layout's
        // default image stays.
        if (hasSplashImage && splashBitmap != null) {
            introImageView.setImageBitmap(splashBitmap);
        }

        final ImageView loadingAniImageView = (ImageView) findViewById(R.id.ani_loading);
        loadingAniImageView.setBackgroundResource(R.drawable.splash_progressbar_airplane);
        // The drawable set as background is an AnimationDrawable, so the cast holds and start()
        // runs its frames until finish stops it.
        loadingAnimation = (AnimationDrawable)loadingAniImageView.getBackground();
        loadingAniImageView.setBackground(loadingAnimation);
        loadingAnimation.start();

        // The advertising id lookup blocks, and the Play services client does not allow it on the
        // main thread, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchAdvertisingId();
            }
        }).start();

        initBaidu();
        fetchPreloadData();

        // Posted with zero delay, so it runs on a later turn of the main looper, after onCreate
        // returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final View contentView = findViewById(R.id.mContentView);
                final View loadingView = findViewById(R.id.mSplashCopy);
                final int fullWidth = ScreenUtil.getScreenWidthInPixel(InitActivity.this);
                final int loadingWidth = loadingView.getLayoutParams().width;
                final int sidePadding = contentView.getPaddingLeft() + contentView.getPaddingRight();

                // Distance that moves the loading view from the centre to the left padding edge:
                // screen 1080 px, padding 40 + 40, view 200 px gives (1080 − 80 − 200) / 2 = 400,
                // so it slides 400 px left.
                final int shift = (fullWidth - sidePadding - loadingWidth) / 2;
                final TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, (float)(0 - shift), 0.0f, 0.0f);
                translateAnimation.setDuration(700);
                // Fill-after keeps the view at its end position instead of jumping back when the
                // 700 ms run ends.
                translateAnimation.setFillAfter(true);
                loadingView.startAnimation(translateAnimation);
            }
        }, 0);
    }

    /**
     * Load into memory custom Splash image IF the current date is between custom Splash image date
     */
    private void loadStoredSplashImage(){
        /* RESET custom Splash info */
        splashImageUrl = PreferenceHelper.getString("STRING_SPLASH_BANNER_IMAGE_URL", null);
        // All three values must be stored; if any is missing the default splash stays and nothing
        // is parsed.
        splashStartDate = PreferenceHelper.getString("STRING_SPLASH_START_DATE", null);
        splashEndDate = PreferenceHelper.getString("STRING_SPLASH_END_DATE", null);
        // Reset first, so a failed parse or an out-of-range date leaves the default splash in use.
        hasSplashImage = false;

        if (splashImageUrl != null && splashStartDate != null && splashEndDate != null) {
            /* CHECK DATE for displaying */
            // any exception here is ignored and the default Splash image is used
            try {
                // The stored dates must match this pattern exactly; anything else throws a
                // ParseException, which the catch below absorbs.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                Date startDate = sdf.parse(splashStartDate);
                Date endDate = sdf.parse(splashEndDate);
                Date currentDate = Calendar.getInstance().getTime();
                // Both bounds are strict, so the exact start and end instants count as outside the
                // window.
                if (currentDate.after(startDate) && currentDate.before(endDate)) {
                    // The bitmap is read only inside the window, so splashBitmap stays null on
                    // other days, which the splash comparison in downloadPreloadData also checks.
                    splashBitmap = PreferenceHelper.getBitmap("STRING_SPLASH_BITMAP");
                    if (splashBitmap != null){
                        hasSplashImage = true;
                    }
                    else {
                        DebugLog.error(LOG_TAG, "loadAndValidateStoredSplashImage(), going to display custom Splash BUT image is not exist");
                    }
                }
                else {
                    DebugLog.debug(LOG_TAG, "loadAndValidateStoredSplashImage(), today date is either BEFORE or PAST the banner date");
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.error(LOG_TAG, "error message: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Only logs whether the activity is being finished or just sent to the background; no state
     * changes here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            DebugLog.debug(LOG_TAG, "onPause(), someone call finish()");
        }
        else {
            DebugLog.debug(LOG_TAG, "onPause(), NOT finishing, just go to background");
        }
    }

    /**
     * Every path that leaves this screen goes through finish, so the loading animation is stopped
     * on all of them.
     */
    @Override
    public void finish() {
        DebugLog.debug(LOG_TAG, "finish()");
        // Nulled after stopping, so a second call to finish, as in exitApp paths, skips it.
        if (null != loadingAnimation) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        super.finish();
    }

    /* Fetch Advertising information */
    private void fetchAdvertisingId() {
        // Runs on the background thread started in init; any failure, including a missing Play
        // services, is printed and the cookies stay unset.
        DebugLog.debug(LOG_TAG, "initCookie()");
        AdvertisingIdClient.Info idInfo;
        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
            if(idInfo != null) {
                // Stored in the static field before the cookie is set, so other classes can read
                // it even when the id is blank.
                advertisingId = idInfo.getId();
                DebugLog.debug(LOG_TAG, "ADID value: " + advertisingId);
                if(advertisingId != null && advertisingId.trim().length() > 0) {
                    HCookieManager.getInstance().setCookie("advertiser_id", advertisingId.trim());
                }

                boolean isDontTrack = idInfo.isLimitAdTrackingEnabled();
                DebugLog.debug(LOG_TAG, "ADID isDontTrack: " + isDontTrack);
                // The two cookies carry opposite flags: limited tracking on gives
                // advertiser_tracking_enabled "0" and lat "1", and off gives "1" and "0".
                HCookieManager.getInstance().setCookie("advertiser_tracking_enabled", isDontTrack ? "0" : "1");
                HCookieManager.getInstance().setCookie("lat", isDontTrack ? "1" : "0");

                HCookieManager.getInstance().setCookie("os_version", Build.VERSION.RELEASE);
                HCookieManager.getInstance().setCookie("os_type", "android");

                String appVersion = AppUtil.getInstance().getVersionName();
                // The SDK version and bundle id cookies are written only when a version name is
                // known.
                if(appVersion != null && appVersion.trim().length() > 0) {
                    HCookieManager.getInstance().setCookie("sdk_version", "MYSHOP-sdk-a-v" + appVersion);
                    HCookieManager.getInstance().setCookie("bundleid", this.getPackageName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* BAIDU Part: initialize Baidu PUSH */

    private void initBaidu() {
        DebugLog.debug(LOG_TAG, "initBAIDU()");

        baiduHandler = new BaiduRegistrationHandler(this);
        // The api key is read from the manifest meta-data named "api_key"; the second argument
        // selects how that key is interpreted by the push library.
        PushManager.startWork(this, 0, StringUtil.getMetaData(InitActivity.this, "api_key"));
    }

    /**
     * Turns the push service callback into a message on the main thread and passes it to
     * sendGcmTokenToServer. The activity is held weakly, so a pending message does not keep a
     * finished activity alive.
     */
    private static class BaiduRegistrationHandler extends Handler implements Serializable {
        private final WeakReference<Activity> activityRef;

        public BaiduRegistrationHandler(Activity context) {
            super();
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, because the handler was built there with the default
            // constructor.
            super.handleMessage(msg);
            DebugLog.debug(LOG_TAG, "BAIDURegistrationListenerHandler.handleMessage(Message)");

            InitActivity init = (InitActivity) this.activityRef.get();

            // A cleared reference means the activity was collected; the key is dropped.
            if (init == null) {
                DebugLog.error(LOG_TAG, "WeakReference to parent is NULL ??? why ???");
                return;
            }

            // 1689 must equal the what value set in handleBaiduTokenPushKey; other messages are
            // ignored.
            if (msg == null || msg.what != 1689) {
                DebugLog.error(LOG_TAG, "message is null or message is NOT proper flag !!");
                return;
            }

            Map<String, String> obj = null;
            // The instanceof check keeps a non-map payload from throwing here; the map's values
            // are trusted to be strings, since the cast is unchecked.
            if (msg.obj instanceof Map){
                obj = (Map <String, String>) msg.obj;
                DebugLog.debug(LOG_TAG, "GCM tokenPushKey: " + obj);
            }

            if (obj != null){
                String userId = obj.get("userId");
                String channelId = obj.get("channelId");
                // The channel id is what goes to the server as the push key; the user id travels
                // beside it.
                init.sendGcmTokenToServer(userId, channelId);
            }
        }
    }

    /**
     * Static entry point for the push key result. It does nothing until initBaidu has made the
     * handler, and it does nothing for a null map.
     */
    public static void handleBaiduTokenPushKey(Map<String, String> value) {
        DebugLog.debug(LOG_TAG, "processReceivedBAIDUTokenPushKey(" + value + ")");

        if(baiduHandler != null && value != null) {
            Message registrationMessage = new Message();
            registrationMessage.what = 1689;
            registrationMessage.obj = value;

            // Posting instead of calling directly moves the work onto the main thread, where the
            // activity's state and dialogs may be touched.
            baiduHandler.sendMessage(registrationMessage);
        }
    }

    /* BAIDU Part: add user push key to server */

    private void sendGcmTokenToServer(String userId, String pushKey) {
        boolean isPushEnabled = PushManager.isPushEnabled(this);

        DebugLog.debug(LOG_TAG, "sendGCMTokenToServer(userId: " + userId + ", token: " + pushKey + "), push is enabled: " + isPushEnabled + ", is use custom notification: true");

        // The notification style is set on every call while push is enabled, even calls the
        // in-progress check below then drops.
        if(isPushEnabled) {
            // use custom notification style
            CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                    R.layout.notification_custom_builder,
                    R.id.notification_icon,
                    R.id.notification_title,
                    R.id.notification_text);
            cBuilder.setNotificationFlags(
                    Notification.FLAG_AUTO_CANCEL);
            cBuilder.setNotificationDefaults(
                    Notification.DEFAULT_SOUND
                            | Notification.DEFAULT_VIBRATE);
            cBuilder.setStatusbarIcon(getApplicationInfo().icon);
            cBuilder.setLayoutDrawable(R.drawable.simple_notification_icon);
            PushManager.setNotificationBuilder(this, 1, cBuilder);
        }

        // if currently sending the token, ignore it
        if (tokenSendInProgress) {
            DebugLog.error(LOG_TAG, "sendGCMTokenToServer(userId: " + this.userId + ", token: " + pushKey + "), currently inside this function, waiting for API return, so ignore this call");
            return;
        }

        // save this user Id for later re-call
        this.userId = userId;
        // A null user id becomes "", so the comparison and the userId parameter below treat it as
        // absent.
        if (this.userId == null){
            this.userId = "";
            DebugLog.error(LOG_TAG, "sendGCMTokenToServer(userId: " + this.userId + ", token: " + pushKey + "), userId is null or empty string");
        }
        else {
            this.userId = userId.trim();
        }

        // Without a key there is nothing to register; pushKeyState stays as it was, so
        // finishStartup continues only if home data is already in and the state is still
        // WAITING_TO_RECEIVE_TOKEN_CALLBACK.
        if (pushKey == null || pushKey.trim().length() < 1){
            DebugLog.error(LOG_TAG, "sendGCMTokenToServer(userId: " + this.userId + ", token: " + pushKey + "), token is null or empty string, so dont send to server BUT continue process !!!");

            finishStartup();

            return;
        }

        // mark that the Baidu push key has been received
        RegistrationManager.setRegistrationReceived(true);

        // Set true only by a successful send and false by a failed one, so the skip below applies
        // only after the server has confirmed the stored values.
        boolean alreadySentSuccess = PreferenceHelper.getBoolean("BOOLEAN_GCM_TOKEN_PUSH_KEY_IS_SENT_TO_SERVER_SUCCESSFULLY", false);

        /* If the push key was already sent successfully, compare the previously sent
         *  user ID, token and device ID with the current ones:
         * 	- if same, do NOT call server again
         * 	- if different, send the new values to the server
         */
        if (alreadySentSuccess){
            // get previously sent value
            String previousSentUserId = PreferenceHelper.getString("STRING_BAIDU_USERID_PUSH_KEY_VALUE", "");
            String previousSentToken = PreferenceHelper.getString("STRING_GCM_TOKEN_PUSH_KEY_VALUE", "");
            String previousSentDeviceId = PreferenceHelper.getString("STRING_DEVICE_ID_VALUE", "");

            // User id and token are compared without regard to case, and the device id exactly.
            // Any change, such as a new device id after a reinstall, forces a new send.
            if (previousSentUserId.trim().equalsIgnoreCase(this.userId) && previousSentToken.equalsIgnoreCase(pushKey.trim()) && previousSentDeviceId.equals(DeviceIdUtil.getDeviceId(this))){
                DebugLog.debug(LOG_TAG, "sendBAIDUTokenToServer(" + this.userId + " " + pushKey + "), token is equal value with previous SENT value, so do NOT need to send it again.");
                pushKeyState = PushKeyState.ALL_PUSH_KEY_TASKS_ARE_FINSIHED;
                finishStartup();
                return;
            }
        }

        DebugLog.debug(LOG_TAG, "sendGCMTokenToServer(" + pushKey + ")");
        // Set before the values are saved and the request made, so push callbacks arriving
        // meanwhile are dropped by the check above.
        tokenSendInProgress = true;

        // save for later comparison
        PreferenceHelper.setString("STRING_BAIDU_USERID_PUSH_KEY_VALUE", this.userId);
        // Saved before the request, so the failure branch retries with this value from preferences
        // and the next launch compares against it.
        PreferenceHelper.setString("STRING_GCM_TOKEN_PUSH_KEY_VALUE", pushKey);
        PreferenceHelper.setString("STRING_DEVICE_ID_VALUE", DeviceIdUtil.getDeviceId(this));

        String url = ServerConfig.toFinalUrl("key");

        String params = "mode=update";
        // Always true here, since an empty key already returned above; the user id is sent only
        // when non-blank.
        if(pushKey != null && pushKey.trim().length() > 0) {
            params += ("&pushKey=" + pushKey.trim());
        }

        if(this.userId != null && this.userId.trim().length() > 0) {
            params += ("&userId=" + this.userId.trim());
        }

        final boolean pushAgree = PreferenceHelper.getBoolean("BOOLEAN_AGREE_TO_RECEIVE_PUSH_NOTIFICATION", false);
        // The agreement flag stored in preferences goes with the key; the agreement dialog later
        // sends the user's own choice to a different endpoint.
        params += "&pushAgree=" + (pushAgree ? "Y" : "N");

        DebugLog.debug(LOG_TAG, "url: " + url + ", params: " + params);
        String finalUrl = url + "?" + params;
        pushKeyState = PushKeyState.SENDING_TO_SERVER;

        // The request is a POST whose parameters are in the query string; its callback is where
        // state and the in-progress flag are reset.
        RequestHelper.postString(finalUrl, new RequestHelper.StringCallback() {

            @Override
            public void onReceived(String url, boolean succeed, String response, String error) {
                DebugLog.debug(LOG_TAG, "sendGCMTokenToServer.postString().onReceived(url: "+ url + ", success: " + succeed + ", String response, String error)");

                pushKeyState = PushKeyState.FINISHED_SEND_TO_SERVER;
                // Cleared before the retry below, or the recursive call would hit the in-progress
                // check and stop.
                tokenSendInProgress = false;

                if(succeed) {
                    DebugLog.debug(LOG_TAG, "sendGCMTokenToServer, response: " + response + ")");

                    // store value indicate that we have sent Baidu push key to server successfully
                    PreferenceHelper.setBoolean("BOOLEAN_GCM_TOKEN_PUSH_KEY_IS_SENT_TO_SERVER_SUCCESSFULLY", true);

                    if(response != null && response.trim().length() > 0) {
                    }
                    // After a confirmed send the flow moves to the agreement dialog, which itself
                    // calls finishStartup when done.
                    showPushAgreementDialog();
                } else {
                    DebugLog.error(LOG_TAG, "NOT success, error: " + error + ")");

                    // store value indicate that we have NOT sent Baidu push key to server yet
                    PreferenceHelper.setBoolean("BOOLEAN_GCM_TOKEN_PUSH_KEY_IS_SENT_TO_SERVER_SUCCESSFULLY", false);

                    String previousToken = PreferenceHelper.getString("STRING_GCM_TOKEN_PUSH_KEY_VALUE", null);
                    if (previousToken != null && previousToken.trim().length() > 0){

                        // Incremented before the check, so failures 1 and 2 start a retry and
                        // failure 3 stops: three sends in all.
                        tokenSendRetries++; // only try 3 times, then stop

                        if (tokenSendRetries < 3){
                            // Retries with the saved key and user id, not the callback's original
                            // arguments.
                            sendGcmTokenToServer(InitActivity.this.userId, previousToken);
                        }
                        else {
                            DebugLog.error(LOG_TAG, "sendGCMTokenToServer(" + previousToken + "), have tried to send more than 3 times ... all failed, so stop trying .. continue to next step");
                            // Resetting to the waiting state lets finishStartup open MainActivity
                            // once home data has arrived, and leaves the key to be tried again on
                            // a later push callback.
                            pushKeyState = PushKeyState.WAITING_TO_RECEIVE_TOKEN_CALLBACK;
                            finishStartup();
                        }
                    }
                }
            }
        });
    }

    // Display confirmation to user if he/she allow to receive push message
    private void showPushAgreementDialog(){
        // Shows the push consent dialog only on the first run; on later runs it ends the push
        // tasks and lets finishStartup go on.
        DebugLog.debug(LOG_TAG, "displayPushMessageAgreementConfirmation()");

        // The key's existence, not its value, decides, so the dialog appears once per install
        // unless the preference is removed.
        if(!PreferenceHelper.hasKey("FIRST_PUSH_AGREE_YN_VISIBLE")){
            // While this state is set, finishStartup waits, because the state is neither finished
            // nor waiting for a token; only a button press moves it on.
            pushKeyState = PushKeyState.WAITING_CONFIRMATION_FOR_PUSH_MESSAGE_AGREEMENT;

            // NEED TO DISPLAY CONFIRMATION
            String message = getString(R.string.message_push_init_allow);
            AlertDialogHelper alert = new AlertDialogHelper(this, message);
            // Not cancelable, so only one of the two buttons can close it, and each one sends the
            // choice.
            alert.setCancelable(false); // force to select OK or Cancel
            alert.setTitle(R.string.message_info_alert_title);
            alert.setApplyButton(R.string.message_approval, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendPushAgreement(true);
                }
            });
            alert.setCancelButton(R.string.message_not_allow, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendPushAgreement(false);
                }
            });
            alert.showDialog();

            // store value that we have already displayed
            PreferenceHelper.setBoolean("FIRST_PUSH_AGREE_YN_VISIBLE", true);
        }
        else {
            pushKeyState = PushKeyState.ALL_PUSH_KEY_TASKS_ARE_FINSIHED;
            finishStartup();
        }
    }

    /**
     * Sends the user's yes or no with the saved key. It then logs the result the server returns to
     * analytics and ends the push tasks, showing a notice first when the server reports that push
     * is off.
     */
    private void sendPushAgreement(final boolean yn){
        DebugLog.debug(LOG_TAG, "sendPushMessageAgreement(" + yn + ")");

        final String token = PreferenceHelper.getString("STRING_GCM_TOKEN_PUSH_KEY_VALUE", null);

        String url = ServerConfig.toFinalUrl("set");
        String params = "mode=update";
        // The key comes from preferences, where sendGcmTokenToServer saved it before its request.
        if (token != null && token.length() > 0){
            params += ("&pushKey=" + token);
        }
        params += ("&pushAgree=" + (yn ? "Y" : "N"));
        DebugLog.debug(LOG_TAG, "url: " + url + ", params: " + params );
        url = url + "?" + params;

        pushKeyState = PushKeyState.SENDING_PUSH_MESSAGE_AGREEMENT_TO_SERVER;

        RequestHelper.postString(url, new RequestHelper.StringCallback() {

            @Override
            public void onReceived(String url, boolean success, String response, String error) {
                DebugLog.debug(LOG_TAG, "onReceived(url: "+ url + ", success: " + success + ", String response, String error)");
                // Derived from the server's answer, not from yn: only a "pushAgree" of "Y" in the
                // response counts as agreeing.
                int isAgree = 0;
                if(success) {
                    DebugLog.debug(LOG_TAG, "success response: " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if("Y".equals(object.optString("pushAgree"))) {
                            isAgree = 1;
                        }
                        final String key = PreferenceHelper.getString("STRING_GCM_TOKEN_PUSH_KEY_VALUE", null);
                        GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.settingPushNotificationEvent, isAgree == 1 ? "enable" : "disable", key);
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("status", isAgree == 1 ? "enable" : "disable");
                        data.put("push key", key);
                        AnswersLogger.logEvent(AnswersLogger.settingPushNotificationEvent, data);

                        // For a refusal, the notice gives the current time in the format from
                        // resources, and the method returns so that finishStartup waits for the OK
                        // button.
                        if(isAgree == 0) {
                            // The pattern comes from a string resource, so each locale can format
                            // the time its own way.
                            final SimpleDateFormat timeFormat = new SimpleDateFormat( getString(R.string.message_push_time_format));
                            String time = timeFormat.format(new Date(System.currentTimeMillis()));
                            String message = String.format(getString(R.string.message_push_receive_no_startup), time);
                            AlertDialogHelper alert = new AlertDialogHelper(InitActivity.this, message);
                            alert.setTitle(R.string.message_info2);
                            alert.setMessageGravity(Gravity.LEFT);
                            alert.setApplyButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    pushKeyState = PushKeyState.ALL_PUSH_KEY_TASKS_ARE_FINSIHED;
                                    finishStartup();
                                }
                            });
                            alert.showDialog();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    DebugLog.error(LOG_TAG, "error: " + error);
                }

                // Reached on request failure, on agreement, or on unparsable JSON, and all of them
                // end the push tasks the same way.
                pushKeyState = PushKeyState.ALL_PUSH_KEY_TASKS_ARE_FINSIHED;
                finishStartup();
            }
        });
    }

    /* FIRST STEP: get Preload data */

    private void fetchPreloadData(){
        DebugLog.debug(LOG_TAG, "firstStep_GetPreloadData()");

        downloadPreloadData();
    }

    private void downloadPreloadData(){
        DebugLog.debug(LOG_TAG, "downloadPreloadData()");

        // The preload address is built from ServerConfig with this activity as context; the GET is
        // asynchronous and the callback holds the rest of the logic.
        String preloadURL = ServerConfig.buildDefaultUrl(this);
        DebugLog.debug(LOG_TAG, "preloadURL: " + preloadURL);

        RequestHelper.getString(preloadURL, new RequestHelper.StringCallback() {

            // Validates the preload response step by step: any missing part opens the retry
            // dialog, and unparsable JSON goes to the notice check. Valid data is stored and its
            // splash info handled, then the update check runs. Home data is loaded unless the
            // update dialog takes over.
            @Override
            public void onReceived(String url, boolean success, String response, String error) {
                DebugLog.debug(LOG_TAG, "onReceived(url: " + url + ", success: " + success + ", String response, String error)");
                if(success) {

                    if(response != null && response.trim().length() > 0) {
                        DebugLog.debug(LOG_TAG, "response: " + response);

                        JSONObject preloadData = null;
                        try {
                            // first, convert preload data to JSONObject
                            preloadData = new JSONObject(response);

                            // check for response code
                            if (preloadData.has("status")){
                                JSONObject resultCode = preloadData.getJSONObject("status");
                                if (resultCode != null){
                                    if (resultCode.has("code")){
                                        long code = resultCode.optLong("code");
                                        // A non-200 code triggers a retry only when it also
                                        // carries a non-blank message; a non-200 code without one
                                        // is handled like 200.
                                        if (code != 200L){
                                            // since response is not 200, do retry !!!
                                            String preloadServerMessage = null;
                                            if (resultCode.has("message")){
                                                preloadServerMessage = resultCode.optString("message");
                                            }

                                            if (preloadServerMessage != null && preloadServerMessage.trim().length() > 0){
                                                showPreloadRetry();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }

                            // reset retry count number
                            preloadRetries = 0;

                        } catch (JSONException e) {
                            DebugLog.error(LOG_TAG, "preloadData string unable to be converted to JSONObject: " + e.getLocalizedMessage());
                            // from now, not preload anymore, just check server status
                            fetchNotice();
                            return;
                        }

                        if (preloadData != null){
                            if (!preloadData.has("response")){
                                DebugLog.error(LOG_TAG, "Preload data has no response");
                                showPreloadRetry();
                                return;
                            }

                            // use only the response data from now on
                            preloadData = preloadData.optJSONObject("response");
                        }

                        if(preloadData == null) {
                            DebugLog.error(LOG_TAG, "updated mPreloadData is NULL");

                            showPreloadRetry();
                        }
                        else {
                            // get the image server url, even if other data turns out to be invalid
                            if (preloadData.has("imageInfo")){
                                JSONObject imgInfo= preloadData.optJSONObject("imageInfo");
                                if (imgInfo != null){
                                    if (imgInfo.has("imageServerUrl")){
                                        PreloadData.getInstance().setImageServerUrl(imgInfo.optString("imageServerUrl"));
                                    }
                                }
                            }

                            if (!preloadData.has("appMenuLink")){
                                DebugLog.error(LOG_TAG, "mPreloadData's response does NOT have \"appMenuLink\"");

                                showPreloadRetry();
                            }
                            else{
                                // Stored in the singleton before validation, since isDataValid
                                // checks the JSON held there.
                                PreloadData.getInstance().setPreloadJson(preloadData);

                                boolean validate = PreloadData.getInstance().isDataValid();

                                if (!validate){
                                    DebugLog.error(LOG_TAG, "mPreloadData failed to be validated");
                                    CrashlyticsHelper.logException("Preload Data is not validate");

                                    showPreloadRetry();
                                }
                                else{
                                    // Decides whether the stored splash preferences are removed
                                    // after the server's splash entry is compared with the one
                                    // loadStoredSplashImage read at startup.
                                    boolean needToClearSplash = false;
                                    /* parse Splash banner info: get and store (save) custom Splash image info
                                     *  pre-condition: valid preload JSON data
                                     */
                                    try {
                                        JSONObject splashJSON;
                                        JSONArray dataJSONArray = preloadData.optJSONArray("appSplash");
                                        // Only the first entry of "appSplash" is used.
                                        if (dataJSONArray != null && dataJSONArray.length() > 0){
                                            splashJSON = dataJSONArray.getJSONObject(0);
                                            if (splashJSON != null){
                                                String newSplashImageUrl = splashJSON.optString("lnkBnnrImgUrl");
                                                String newSplashStartDate = splashJSON.optString("dispObjBgnDy");
                                                String newSplashEndDate = splashJSON.optString("dispObjEndDy");
                                                splashJSON.optString("dispObjNm");
                                                DebugLog.debug(LOG_TAG, "splash begin date: " + newSplashStartDate + ", end date: " + newSplashEndDate + ", image url: " + newSplashImageUrl);

                                                // store value
                                                if (newSplashImageUrl != null && newSplashStartDate != null && newSplashEndDate != null){
                                                    // if new Splash info is the same with current Splash info:
                                                    //  do NOT download, do NOT delete
                                                    if (splashImageUrl != null && newSplashImageUrl.equalsIgnoreCase(splashImageUrl)){
                                                        DebugLog.debug(LOG_TAG, "the new splash info is the same, so do NOT download and do NOT delete it !!");
                                                        needToClearSplash = false;
                                                    }
                                                    else{
                                                        // download the new custom Splash image IF new info is different from previous Splash info
                                                        needToClearSplash = true;
                                                        // Reached only when the URLs differ without
                                                        // trimming; a match after trimming still skips the
                                                        // download.
                                                        if (splashBitmap != null && splashImageUrl != null){
                                                            if (newSplashImageUrl.trim().equalsIgnoreCase(splashImageUrl.trim())){
                                                                DebugLog.debug(LOG_TAG, "splash info is the same with the stored splash info");
                                                                needToClearSplash = false;
                                                            }
                                                            else {
                                                                DebugLog.debug(LOG_TAG, "splash info is different, so download the new image for use on NEXT APP OPEN !");
                                                            }
                                                        }

                                                        if (needToClearSplash){
                                                            // get the new custom Splash image and use on NEXT app open
                                                            startSplashDownload(newSplashStartDate, newSplashEndDate, newSplashImageUrl);
                                                        }

                                                        // stored splash info is cleared; a finished download stores the new one
                                                        needToClearSplash = true;
                                                    }
                                                }
                                                else {
                                                    // delete previously downloaded Splash
                                                    DebugLog.debug(LOG_TAG, "empty splash info");
                                                    needToClearSplash = true;
                                                }
                                            }
                                            else {
                                                needToClearSplash = true;
                                            }
                                        }
                                        else{
                                            DebugLog.debug(LOG_TAG, "splash info is NOT exist");

                                            needToClearSplash = true;
                                        }

                                        // Removal touches only preferences; the bitmap already
                                        // shown on screen stays for this launch.
                                        if (needToClearSplash){
                                            clearSplashInfo();
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                        DebugLog.error(LOG_TAG, "unable to parse splash info");
                                    }

                                    processState = ProcessState.FINISHED_GET_PRELOAD;
                                    // The whole response string is saved, not just the inner
                                    // "response" object.
                                    PreloadData.getInstance().savePreloadData(response);

                                    // check update
                                    final JSONObject versionInfo = preloadData.optJSONObject("updateInfo");
                                    // checkUpdate returns true when its dialog is showing, and the
                                    // dialog buttons then decide whether home data loads.
                                    if(!checkUpdate(versionInfo)) {
                                        loadHomeData();
                                    }
                                }
                            }
                        }
                    }
                    else{
                        DebugLog.error(LOG_TAG, "response is NULL or empty !!");

                        showPreloadRetry();
                    }
                }
                else {
                    DebugLog.error(LOG_TAG, "call getAppPreloadData is failed, so retry !!");

                    showPreloadRetry();
                }
            }
        });
    }

    /**
     * Clears all four splash keys together, so loadStoredSplashImage cannot find a partial set,
     * since it needs the URL and both dates.
     */
    private void clearSplashInfo(){
        DebugLog.debug(LOG_TAG, "deleteSplashInfo()");
        // no more image or has different image, so remove Preference info
        PreferenceHelper.removeKey("STRING_SPLASH_BANNER_IMAGE_URL");
        PreferenceHelper.removeKey("STRING_SPLASH_START_DATE");
        PreferenceHelper.removeKey("STRING_SPLASH_END_DATE");

        PreferenceHelper.removeKey("STRING_SPLASH_BITMAP");
    }

    /**
     * call when there is NEW different custom Splash image that need to be download and store
     * the new Splash info is stored when the download callback returns
     */
    private void startSplashDownload(final String beginDate, final String endDate, final String imageUrl){
        DebugLog.debug(LOG_TAG, "startThreadToDownloadNewSplashImage(begin date: "+ beginDate + ", end date: " + endDate + ", image url: " + imageUrl + ")");

        RequestHelper.downloadBitmap(imageUrl, 1920, 1080, new RequestHelper.BitmapCallback() {

            @Override
            public void onResult(String url, int maxWidth, int maxHeight, boolean success, Bitmap bitmap, String error) {
                DebugLog.debug(LOG_TAG, "startThreadToDownloadNewSplashImage.onReceivedBitmap(url: " + url + ", maxWidth: "+ maxWidth
                        + ", maxHeight: " + maxHeight + ", success: " + success + ", Bitmap, String error)");

                // save new value
                PreferenceHelper.setString("STRING_SPLASH_BANNER_IMAGE_URL", imageUrl);
                PreferenceHelper.setString("STRING_SPLASH_START_DATE", beginDate);
                PreferenceHelper.setString("STRING_SPLASH_END_DATE", endDate);

                PreferenceHelper.setBitmap("STRING_SPLASH_BITMAP", bitmap);
            }
        });
    }

    /**
     * Get the server notice info
     *  - serverStatus: N => maintenance, show "contents" as alert message, then exit
     */
    private void fetchNotice(){
        DebugLog.debug(LOG_TAG, "getNoticeInfo()");
        String url = ApiUrls.getInstance().getUrl("URL_NOTICE");

        // With no notice URL configured, it returns without a dialog.
        if(url == null || url.trim().length() <= 0) {
            return;
        }
        DebugLog.debug(LOG_TAG, "noticeUrl: " + url);
        RequestHelper.getString(url, new RequestHelper.StringCallback() {

            @Override
            public void onReceived(String url, boolean success, String response, String error) {
                DebugLog.debug(LOG_TAG, "onReceived(url: " + url + ", success: " + success + ", String response, String error)");

                if(success) {
                    DebugLog.debug(LOG_TAG, "success response: " + response);
                    try {
                        JSONObject obj = new JSONObject(response);

                        if(obj.has("serverStatus")) {
                            String status = obj.getString("serverStatus");
                            DebugLog.debug(LOG_TAG, "notice info, serverStatus: " + status);
                            // Only a serverStatus of "N", ignoring case and spaces, with non-blank
                            // contents shows the server's own text; every other outcome falls
                            // through to the generic timeout message.
                            if(status != null && status.trim().equalsIgnoreCase("N")) {
                                // get "contents"
                                String contents = obj.optString("contents");
                                DebugLog.debug(LOG_TAG, "notice info, contents: " + contents);
                                if(contents != null && contents.trim().length() > 0) {
                                    showServerBusyMessage(InitActivity.this.getString(R.string.message_info), contents.trim(), null, null);
                                    return;
                                }
                                else {
                                    DebugLog.error(LOG_TAG, "can NOT show server notice message because either TITLE or MESSAGE is null/empty");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        DebugLog.error(LOG_TAG, "notice info data is unable to be converted to JSONObject: " + e.getLocalizedMessage());
                    }
                }
                else {
                    DebugLog.error(LOG_TAG, "error response: " + error);
                }

                showServerBusyMessage(InitActivity.this.getString(R.string.message_info), InitActivity.this.getString(R.string.message_preload_fail_timeout), null, null);
            }
        });
    }

    /**
     * Ends the whole process, not just this screen.
     */
    private void exitApp(){
        DebugLog.debug(LOG_TAG, "exitApp()");

        // close this app
        finish();

        // reset preload data
        PreloadData.getInstance().setPreloadJson(null);

        // exit completely
        System.exit(0);
    }

    /**
     * Shows a non-cancelable dialog whose only button exits the app. Every caller in this class
     * passes null for message and code, so the text is just ext.
     */
    private void showServerBusyMessage(String title, String ext, String message, String code){
        DebugLog.debug(LOG_TAG, "showServerBusyMessageThenExit(" + title + ", " + ext + ", " + message + ", " + code + ")");

        String displayedMessage = ext;
        // Message and code are appended only when both are present and differ ignoring case: ext
        // "Down", message "E", code "500" gives "Down\n\nE500".
        if (message != null && code != null){
            if(!message.equalsIgnoreCase(code)){
                displayedMessage += ("\n\n" + message + code);
            }
        }

        if (displayedMessage != null){
            // REMOVE carriage returns so that the displayed message can be in RIGHT format
            displayedMessage = displayedMessage.replace("\r", "");
        }

        AlertDialogHelper alert = new AlertDialogHelper(InitActivity.this, title, displayedMessage);

        alert.setApplyButton(R.string.message_exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.debug(LOG_TAG, "exit button is clicked on server busy dialog");
                exitApp(); // exit now here
            }
        });

        alert.setCancelable(false);

        alert.show(InitActivity.this);
    }

    /* PRELOAD DATA CALLBACK */

    private void showPreloadRetry(){
        DebugLog.debug(LOG_TAG, "showRetry_firstStep_GetPreloadData()");

        preloadRetries++;
        // The count is reset only when a later response parses, so after three failures every
        // further failure also goes to the notice check.
        if(preloadRetries >= 3) {
            fetchNotice();
            return;
        }
        AlertDialogHelper alert = new AlertDialogHelper(this, R.string.message_preload_fail_timeout);
        alert.setApplyButton(R.string.message_retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.debug(LOG_TAG, "retry to get Preload data button is clicked");
                fetchPreloadData();
            }
        });
        alert.setCancelButton(R.string.message_exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.debug(LOG_TAG, "exit (do not retry to get Preload data) button is clicked");
                exitApp(); // exit now here
            }
        });
        alert.show(InitActivity.this);
    }

    /* Second Step: get Home data */
    private void downloadHomeData() {
        String url = ApiUrls.getInstance().getUrl("mainHome");
        DebugLog.debug(LOG_TAG, "download_HomeData(), url: " + url);

        RequestHelper.getString(url, new RequestHelper.StringCallback() {

            @Override
            public void onReceived(String url, boolean success, String response, String error) {
                DebugLog.debug(LOG_TAG, "download_HomeData().onReceived(url: " + url + ", success: " + success + ", response, error)");

                if(success) {
                    if(response == null || response.trim().length() < 1) {
                        DebugLog.debug(LOG_TAG, "call API home data succeed but no response content, so do retry");
                        showHomeDataRetry();
                        return;
                    }

                    try {
                        JSONObject root = new JSONObject(response);
                        JSONObject resultCode = root.optJSONObject("status");
                        if(resultCode != null) {
                            // A missing status object is accepted; only a status present with a
                            // code other than 200 triggers the retry.
                            if(resultCode.optInt("code") != 200) {
                                DebugLog.debug(LOG_TAG, "call API home data succeed but response code is not 200, so do retry");
                                showHomeDataRetry();
                                return;
                            }
                        }
                        // FINISH here after getting and validated home data
                        HomeData.getInstance().setHomeDataFromResponse(response);
                        // Change state, so that a later Baidu push key callback can continue the process
                        processState = ProcessState.FINISHED_GET_HOME_DATA;
                        // finish !!!
                        finishStartup();
                    } catch (Exception e) {
                        // Covers JSON errors and anything setHomeDataFromResponse throws, so a bad
                        // payload leads to a retry instead of a crash.
                        e.printStackTrace();
                        showHomeDataRetry();
                    }
                }
                else {
                    DebugLog.debug(LOG_TAG, "call API home data failed, so retry !!");
                    showHomeDataRetry();
                }
            }
        });
    }

    /**
     * Needs the preload JSON in the singleton, which downloadPreloadData sets before anything
     * calls this method.
     */
    private void loadHomeData(){
        DebugLog.debug(LOG_TAG, "secondStep_GetHomeData()");

        // Categories are loaded into the side menu before the home request, and only when the list
        // exists.
        JSONArray categoryArray = PreloadData.getInstance().getPreloadJson().optJSONArray("categoryList");
        if (categoryArray != null){
            // set data into Category here !!!
            SideMenuView.loadCategories(PreloadData.getInstance().getPreloadJson().optJSONArray("categoryList"));
        }

        downloadHomeData();
    }

    /* DOWNLOAD HOME DATA CALL BACK */
    private void showHomeDataRetry(){
        DebugLog.debug(LOG_TAG, "showRetry_secondStep_GetHomeData()");

        AlertDialogHelper alert = new AlertDialogHelper(this, R.string.message_preload_fail_timeout);

        alert.setApplyButton(R.string.message_retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.debug(LOG_TAG, "retry to get Home data button is clicked");
                downloadHomeData();
            }
        });

        alert.setCancelButton(R.string.message_exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.debug(LOG_TAG, "exit (do not retry to get Home data) button is clicked");
                exitApp(); // exit now here
            }
        });

        alert.show(InitActivity.this);
    }

    // do last step before goto other Activity (check if received Baidu push key or not)
    private void finishStartup() {
        if (startupDone) {
            DebugLog.debug(LOG_TAG, "doLastStepBeforeGotoOtherActivity(), already called before, so ignore this call");
            return;
        }
        DebugLog.debug(LOG_TAG, "doLastStepBeforeGotoOtherActivity()");

        // Case one: push tasks not finished. This continues only when home data is in and push is
        // still waiting for a token, meaning no usable key has come or the retries ran out; states
        // such as SENDING_TO_SERVER or the agreement dialog make it wait.
        if (pushKeyState != PushKeyState.ALL_PUSH_KEY_TASKS_ARE_FINSIHED){
            if (processState != ProcessState.FINISHED_GET_HOME_DATA || pushKeyState != PushKeyState.WAITING_TO_RECEIVE_TOKEN_CALLBACK){
                DebugLog.debug(LOG_TAG, "can NOT continue because either HOME_DATA is not retrieved yet OR mGCMStatus != WAITING_TO_RECEIVE_TOKEN_CALLBACK");
                return;
            }
            else{
                DebugLog.debug(LOG_TAG, "HOME_DATA is already retrieved BUT Baidu call back is not come yet, so ignore Baidu and continue process");
            }
        }
        else{
            // Case two: push tasks finished, but home data may not be in yet; downloadHomeData
            // calls this method again when it is.
            if (processState == ProcessState.FINISHED_GET_HOME_DATA){
                // push key tasks and home data are both done
            }
            else {
                DebugLog.debug(LOG_TAG, "mState != PROCESS_STATE.FINISHED_GET_HOME_DATA");
                return;
            }
        }

        // Set before the image preload and navigation, so a callback from the other thread of work
        // arriving meanwhile returns at the first check.
        startupDone = true;

        preloadImages();

        gotoMainActivity();
    }

    /**
     * Starts image downloads for the home screen's first banners through a throwaway ImageView, so
     * the images may already be cached when MainActivity shows them.
     */
    private void preloadImages(){
        if (HomeData.getInstance().getHomeData() != null){
            List<Banner> mainBannerList = HomeData.getInstance().getHomeData().response.billboardBanners;

            // This view is never attached to a window; it only serves as the download target.
            ImageView view = new ImageView(this);
            // Only the first billboard banner is fetched, but every trust banner with a usable URL
            // is.
            if (mainBannerList.size() > 0){
                String url = mainBannerList.get(0).bannerImage;
                if (!StringUtil.isEmptyUrl(url)){
                    RequestHelper.downloadBitmapIntoView(view, url);
                }
            }

            List<Banner> trustBannerList = HomeData.getInstance().getHomeData().response.trustBanners;
            if (trustBannerList.size() > 0){
                for (Banner banner : trustBannerList){
                    String url = banner.bannerImage;
                    if (!StringUtil.isEmptyUrl(url)){
                        // no display, just load and cache bitmap
                        RequestHelper.downloadBitmapIntoView(view, url);
                    }
                }
            }

            // The weekly section is optional; for this week and next week only the first non-blank
            // banner image is fetched.
            WeeklyDeal weeklyDeal = HomeData.getInstance().getHomeData().response.weekly;
            if (weeklyDeal != null){
                if (weeklyDeal.thisWeekly != null && weeklyDeal.thisWeekly.size() > 0){
                    String bannerImg = weeklyDeal.thisWeekly.get(0).bannerImage;
                    if (bannerImg != null && bannerImg.trim().length() > 0){
                        RequestHelper.downloadBitmapIntoView(view, bannerImg);
                    }
                }

                if (weeklyDeal.nextWeekly != null && weeklyDeal.nextWeekly.size() > 0){
                    String bannerImg = weeklyDeal.nextWeekly.get(0).bannerImage;
                    if (bannerImg != null && bannerImg.trim().length() > 0){
                        RequestHelper.downloadBitmapIntoView(view, bannerImg);
                    }
                }
            }
        }
    }

    /**
     * Picks between a plain start of MainActivity and a push-message start, telling them apart by
     * the intent's "msg_id" and "msg_type" extras.
     */
    private void gotoMainActivity() {
        DebugLog.debug(LOG_TAG, "gotoMainActivity()");

        Intent intent = getIntent();
        if (intent != null) {
            final String msgId = intent.getStringExtra("msg_id");
            final String msgType = intent.getStringExtra("msg_type");
            final String msgTitle = intent.getStringExtra("message");
            // Both extras must be non-empty for a push start; otherwise the intent is passed on
            // unchanged and this screen closes.
            if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(msgType)) {
                MainActivity.startMainActivity(this, intent);
                finish();
                return;
            }

            // A push open is logged to both analytics services with the same id and title before
            // the message details are fetched.
            GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.pushMessageClickedEvent, msgId, msgTitle);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("message id", msgId);
            data.put("message title", msgTitle);
            AnswersLogger.logEvent(AnswersLogger.pushMessageClickedEvent, data);

            callMainActivityWithPushData(msgId, msgType);
        } else {
            MainActivity.startMainActivity(this, intent);
            finish();
        }
    }

    /**
     * Fetches the details of the push message, then starts MainActivity with them attached when
     * they parse. In all outcomes MainActivity starts and this screen closes.
     */
    private void callMainActivityWithPushData(String msgId, String msgType) {
        DebugLog.debug(LOG_TAG, "callMainActivityWithPushData(msgId: " + msgId + ", msgType: " + msgType + ")");

        String url = ServerConfig.toFinalUrl("noticeInfo");
        if(msgId != null && msgType != null) {
            try {
                // Names and values are URL-encoded, so ids with reserved characters stay in one
                // parameter.
                url += ("?" + URLEncoder.encode("msgId", "UTF-8") + "=" + URLEncoder.encode(msgId, "UTF-8"));
                url += ("&" + URLEncoder.encode("msgType", "UTF-8") + "=" + URLEncoder.encode(msgType, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        RequestHelper.postString(url, new RequestHelper.StringCallback() {

            @Override
            public void onReceived(String url, boolean success, String response, String error) {
                // Push data is read only when the request succeeds with a non-blank body.
                if (success && response != null && response.trim().length() > 0){
                    DebugLog.debug(LOG_TAG, "onReceive(url: " + url + ", success: " + success + ", String response length: " + response.length() + ", String error)");
                    DebugLog.debug(LOG_TAG, "response: " + response);

                    // put data into MainActivity activity for querying and calling !!!
                    PushContentsData pushMessageData = new PushContentsData();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        pushMessageData.parse(jObj);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        DebugLog.error(LOG_TAG, "JSONException: " + e.getLocalizedMessage());
                    }

                    // A message number marks usable details; without it the original intent goes
                    // on without push extras.
                    if (pushMessageData != null && pushMessageData.getMessageNumber() != null){
                        Intent intent = getIntent();
                        // "start_option" = "push" and the parsed "pushMessageData" object are
                        // added to the launch intent itself.
                        intent.putExtra("start_option", "push");
                        intent.putExtra("pushMessageData", pushMessageData);

                        MainActivity.startMainActivity(InitActivity.this, intent);
                    }
                    else{
                        DebugLog.debug(LOG_TAG, "push message number is not exist");

                        MainActivity.startMainActivity(InitActivity.this, getIntent());
                    }
                }
                else {
                    MainActivity.startMainActivity(InitActivity.this, getIntent());
                }
                // Runs after every branch, so this screen always closes once the detail request
                // returns.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        DebugLog.debug(LOG_TAG, "onBackPressed() .. overridden");
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {

            View customToastroot = LayoutInflater.from(this)
                    .inflate(R.layout.toast_view, null, false);

            CustomToast customtoast = new CustomToast(this);
            customtoast.showView(customToastroot, Toast.LENGTH_SHORT);

            // Updated only when the toast shows, so the 2000 ms window counts from the press that
            // showed it.
            lastBackPressTime = System.currentTimeMillis();
        } else {
            RequestHelper.cancelAllRequests();
            exitApp();
        }
    }

    /**
     * Check whether an app update is needed and show the update popup if so
     * @return true if the startup flow must stop here, false to go on loading home data
     */
    public boolean checkUpdate(JSONObject updateVersionInfo) {
        // Starts true, but a null update object keeps it true, so with no update info the caller
        // does not load home data.
        boolean shouldBreak = true;

        if (updateVersionInfo == null){
            DebugLog.error(LOG_TAG, "checkUpdate(JSONObject versionInfo), versionInfo == null");
        }
        else {
            try {
                // get 3 dotted like data
                int majorVersionInt = convertVersionToInt(updateVersionInfo.optString("majorVersion"));
                int minorVersionInt = convertVersionToInt(updateVersionInfo.optString("minorVersion"));
                int currentVersionInt = AppUtil.getInstance().getVersionCode();

                // shouldBreak == true : do nothing
                // shouldBreak == false  : go on initiating home.

                if (currentVersionInt >= majorVersionInt) {
                    shouldBreak = false;
                } else {
                    // A major version the user already put off with "later" is not asked about
                    // again.
                    if((PreferenceHelper.getInt("INT_UPDATE_POPUP_VERSION", 0)) == majorVersionInt) {
                        shouldBreak = false;
                    } else {
                        // show popup.
                        String title = getString(R.string.message_info);
                        String msg = getString(R.string.update_msg);

                        int tempMessageId = 0;
                        // Below the minor version the second button exits; otherwise it offers
                        // "later". With major "3.2.0" (30200), minor "3.0.0" (30000) and a current
                        // code of 30100, the user sees "later".
                        if (currentVersionInt < minorVersionInt) {
                            tempMessageId = R.string.message_exit;
                        } else {
                            tempMessageId = R.string.message_later;
                        }

                        final int messageId = tempMessageId;
                        final int version = majorVersionInt;

                        AlertDialogHelper alert = new AlertDialogHelper(this, title, msg);
                        alert.setCancelable(false);
                        alert.setApplyButton(R.string.message_update_now, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                goPlayStore();
                            }
                        });
                        alert.setCancelButton(messageId, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (messageId == R.string.message_exit) {
                                    exitApp();
                                } else {
                                    // Choosing later records the major version so the check above
                                    // skips this version next time, then continues with home data
                                    // itself, since this method already returned true.
                                    PreferenceHelper.setInt("INT_UPDATE_POPUP_VERSION", version);
                                    loadHomeData();
                                }
                            }
                        });
                        alert.show(this);
                    }
                }
            }
            catch(Exception e) {
                DebugLog.error(LOG_TAG, "Exception: " + e.getLocalizedMessage());
                // A failure while reading versions is handled as no update needed, so startup
                // continues.
                shouldBreak = false;
            }
        }

        return shouldBreak;
    }

    /**
     * convert a version String into a number: 3 dotted values as major*10000 + minor*100 + patch,
     *  otherwise the String with the dots removed
     */
    private int convertVersionToInt(String ver){
        int re = 0;

        if (ver != null && ver.trim().length() > 0){
            String[] values = ver.split("\\.");

            if (values != null && values.length == 3){
                try {
                    re = Integer.parseInt(values[0]) * 100;
                    re = (re + Integer.parseInt(values[1])) * 100;
                    re = re + Integer.parseInt(values[2]);
                }
                catch(Exception e) {
                    DebugLog.error(LOG_TAG, "trying to convert 3 dotted values but got Exception: " + e.getLocalizedMessage());
                }
            }
            else{
                try {
                    re = Integer.parseInt(ver.replaceAll("[.]", ""));
                }
                catch(Exception e) {
                    DebugLog.error(LOG_TAG, "trying to convert version using old method but got Exception: " + e.getLocalizedMessage());
                }
            }
        }

        DebugLog.debug(LOG_TAG, "convertDottedStringVersion(" + ver +  ") : " + re);
        return re;
    }

    /**
     * Opens the store page for this package and exits. When no app handles the market scheme,
     * startActivity throws and the web download page is opened instead, again followed by exit.
     */
    private void goPlayStore(){
        Intent marketIntent = null;

        try{
            // use default market scheme
            marketIntent = new Intent(Intent.ACTION_VIEW);
            String url = "market://details?id=" + getPackageName();
            marketIntent.setData(Uri.parse(url));
            startActivity(marketIntent);
            DebugLog.debug(LOG_TAG, "goPlayStore(), no store defined, use default market scheme: " + url);
            exitApp();
        }
        catch(Exception e){
            marketIntent = new Intent(Intent.ACTION_VIEW);
            final String defaultDownloadUrl = "http://m.shop.example/common/gateway.do";
            marketIntent.setData(Uri.parse(defaultDownloadUrl));

            startActivity(marketIntent);
            exitApp();
            DebugLog.error(LOG_TAG, "getPlayStore(), no app store : " + e.toString());
        }
    }

    /**
     * Starts a fresh InitActivity as the only activity in a new task. If the preload JSON is still
     * held, its startMainFlow forwards straight to MainActivity.
     */
    public static void restartApplication(Context context){
        DebugLog.debug(LOG_TAG, "restartApplication(Context)");

        Intent intent = new Intent(context, InitActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent args) {
        // Returning with request code 100 restarts the flow the same way the permission callback
        // does, whatever the result code.
        if(requestCode == 100) {
            startMainFlow();
        }
    }

    /**
     * Progress of the preload and home-data steps. Only FINISHED_GET_HOME_DATA lets finishStartup
     * open MainActivity.
     */
    private enum ProcessState {
        /**
         * Initial value, before a valid preload response has been stored.
         */
        NO_STATE,
        /**
         * Set after the preload JSON passes validation and is saved.
         */
        FINISHED_GET_PRELOAD,
        /**
         * Set after home data is stored, just before the call to finishStartup.
         */
        FINISHED_GET_HOME_DATA,
    }

    /**
     * indicates current state of retrieving and sending push key to server
     */
    private enum PushKeyState {
        /**
         * No push key process has been started yet,
         * or sending failed and we are waiting for the next Baidu push key
         */
        WAITING_TO_RECEIVE_TOKEN_CALLBACK,

        /**
         * In the middle of sending Baidu push key to server, no information returned
         */
        SENDING_TO_SERVER,

        /**
         * After sending Baidu push key to server, we got the first response from server !!
         */
        FINISHED_SEND_TO_SERVER,

        /**
         * We are displaying confirmation to user if he/she allow to receive push message
         */
        WAITING_CONFIRMATION_FOR_PUSH_MESSAGE_AGREEMENT,

        /**
         * After we got YES/NO confirmation from user, we send it to server
         * to indicate user's decision of receiving push message
         */
        SENDING_PUSH_MESSAGE_AGREEMENT_TO_SERVER,

        /**
         * All push key tasks are done (successfully or not), startup may continue
         */
        ALL_PUSH_KEY_TASKS_ARE_FINSIHED,
    }
}
