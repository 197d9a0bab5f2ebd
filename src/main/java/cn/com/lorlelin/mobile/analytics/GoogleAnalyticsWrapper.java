/*
 * Wraps a single Google Analytics Tracker behind a process-wide singleton and offers event, click,
 * screen-view and product-view reporting on it. init(Context) must be called first: it builds the
 * instance, whose constructor stores the context and creates the tracker, and until then
 * getInstance returns null. All send methods go through the shared tracker field. trackProductView
 * also parses a product number out of two store URL shapes and mirrors the hit to AnswersLogger.
 * Event-name constants carry a "_DEV" suffix when DebugLog.debugEnabled is set.
 */
package cn.com.lorlelin.mobile.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import cn.com.lorlelin.mobile.util.DebugLog;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import skt.tmall.mobile.dialog.StringUtil;

public class GoogleAnalyticsWrapper {

    private static final String TAG = GoogleAnalyticsWrapper.class.getSimpleName();

    public static final String installReferrerEvent = DebugLog.debugEnabled ? "INSTALL_REFERRER_DEV" : "INSTALL_REFERRER";

    public static final String pushMessageReceivedEvent = DebugLog.debugEnabled ? "PUSH_MESSAGE_RECEIVED_DEV" : "PUSH_MESSAGE_RECEIVED";
    public static final String pushMessageClickedEvent = DebugLog.debugEnabled ? "PUSH_MESSAGE_CLICKED_DEV" : "PUSH_MESSAGE_CLICKED";
    public static final String pushMessageRemovedEvent = DebugLog.debugEnabled ? "PUSH_MESSAGE_REMOVED_DEV" : "PUSH_MESSAGE_REMOVED";

    public static final String settingPushNotificationEvent = DebugLog.debugEnabled ? "SETTING_PUSH_NOTIFICATION_DEV" : "SETTING_PUSH_NOTIFICATION";

    public static final String deepLinkEvent = DebugLog.debugEnabled ? "DEEP_LINK_DEV" : "DEEP_LINK";

    public static final String numberColumnEvent = DebugLog.debugEnabled ? "NUMBER_COLUMN_DEV" : "NUMBER_COLUMN";

    public static final String viewProductEvent = DebugLog.debugEnabled ? "VIEW_PRODUCT_DEV" : "VIEW_PRODUCT";

    public static final String searchTextFieldClickedEvent = DebugLog.debugEnabled ? "SEARCH_TEXT_FIELD_CLICKED_DEV" : "SEARCH_TEXT_FIELD_CLICKED";

    public static final String searchKeywordEvent = DebugLog.debugEnabled ? "SEARCH_KEYWORD_DEV" : "SEARCH_KEYWORD";

    public static final String openUrlInWebviewEvent = DebugLog.debugEnabled ? "OPEN_URL_IN_WEBVIEW_DEV" : "OPEN_URL_IN_WEBVIEW";
    public static final String openUrlInNativeWebBrowserEvent = DebugLog.debugEnabled ? "OPEN_URL_IN_NATIVE_WEB_BROWSER_DEV" : "OPEN_URL_IN_NATIVE_WEB_BROWSER";

    public static final String installerPackageNameEvent = DebugLog.debugEnabled ? "INSTALLER_PACKAGE_NAME_DEV" : "INSTALLER_PACKAGE_NAME";

    public static final String viewCategoryEvent = DebugLog.debugEnabled ? "VIEW_CATEGORY_DEV" : "VIEW_CATEGORY";

    public static final String clickedBillboardBannerEvent = DebugLog.debugEnabled ? "CLICKED_BILLBOARD_BANNER_DEV" : "CLICKED_BILLBOARD_BANNER";

    public static final String clickedServiceMenuEvent = DebugLog.debugEnabled ? "CLICKED_SERVICE_MENU_DEV" : "CLICKED_SERVICE_MENU";

    public static final String startAutoLoginEvent = DebugLog.debugEnabled ? "START_AUTO_LOGIN_DEV" : "START_AUTO_LOGIN";

    /**
     * Property id passed to newTracker when the tracker is first created.
     */
    private final String trackingId = "UA-XXXXXXXX-X";
    /**
     * Passed to enableAutoActivityTracking on every getOrCreateTracker call.
     */
    private final boolean trackingEnabled = true;

    /**
     * Set together with tracker inside getOrCreateTracker; the report methods below do nothing
     * while it is null.
     */
    private GoogleAnalytics gaInstance;
    private static GoogleAnalyticsWrapper instance;
    /**
     * Static so that getOrCreateTracker can read it; the constructor assigns it before the tracker
     * is created.
     */
    private static Context appContext;

    private Tracker tracker;

    private GoogleAnalyticsWrapper(Context ctx) {
        DebugLog.debug(TAG, "HGoogleAnalyticWrapperSingleton(Context), TRACKING ID: " + trackingId);

        // Must come before getOrCreateTracker, which passes appContext to
        // GoogleAnalytics.getInstance.
        appContext = ctx;
        tracker = getOrCreateTracker();
        GoogleAnalytics.getInstance(ctx).getLogger().setLogLevel(0);
    }

    /**
     * Creates the tracker only when none exists yet, but re-applies advertising-id collection and
     * the auto activity tracking flag on every call. It is synchronized so that two callers cannot
     * both see tracker as null and each build a tracker.
     */
    private synchronized Tracker getOrCreateTracker() {
        if (tracker == null) {
            gaInstance = GoogleAnalytics.getInstance(appContext);
            tracker = gaInstance.newTracker(trackingId);
        }

        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(trackingEnabled);

        return tracker;
    }

    /**
     * Throws IllegalStateException on a null context. After the first successful call, later calls
     * are ignored, including the context they pass.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalStateException("init(Context), context is NULL !!!");
        }

        if (instance == null) {
            DebugLog.debug(TAG, "init(Context), still NULL, so create it now");

            instance = new GoogleAnalyticsWrapper(context);
        } else {
            DebugLog.debug(TAG, "init(Context), already initialized, so do nothing");
        }
    }

    /**
     * Reports that an activity started.
     */
    public void reportActivityStart(Activity activity) {
        if (gaInstance != null) {
            gaInstance.reportActivityStart(activity);
        }
    }

    /**
     * Reports that an activity stopped.
     */
    public void reportActivityStop(Activity activity) {
        if (gaInstance != null) {
            gaInstance.reportActivityStop(activity);
        }
    }

    /**
     * Returns null until init has run, so any caller that chains a send onto this depends on init
     * having been called first.
     */
    public static GoogleAnalyticsWrapper getInstance() {
        return instance;
    }

    /**
     * value is unboxed for EventBuilder.setValue, so it must not be null.
     */
    public void sendEventWithValue(String category, String action, String label, Long value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public void sendEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * setScreenName stays on the tracker, so later hits sent through it also carry this screen
     * name until it is changed.
     */
    public void trackScreen(String screen) {
        DebugLog.debug(TAG, "setScreenName(" + screen + ")");

        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendClick(String category, String label) {
        sendEvent(category, "click", label);
    }

    /**
     * Attaches a numeric value only when StringUtil.isLongNumber accepts the string: "42" sends
     * value 42, while "abc" falls back to a plain click event.
     */
    public void sendClickWithValue(String category, String label, String valueString) {
        if (StringUtil.isLongNumber(valueString)) {
            long value = Long.parseLong(valueString);
            sendEventWithValue(category, "click", label, value);
        } else {
            sendEvent(category, "click", label);
        }
    }

    /**
     * Reports a product view to both Google Analytics and Answers when the URL matches one of two
     * product-page shapes; other URLs, and null or blank input, send nothing.
     */
    public void trackProductView(String url) {
        if (url != null && url.trim().length() >= 1) {

            try {
                // Lowercasing makes the prefix checks below case-insensitive, and the lowercased
                // URL is what gets reported.
                url = url.trim().toLowerCase(Locale.US);

                Uri uri = Uri.parse(url);

                String productNumber = null;

                if (uri != null) {
                    String path = null;

                    if (url.startsWith("http://m.store.example/productdetail/")) {
                        path = uri.getPath();

                        if (path != null && path.trim().length() > 0) {
                            path = path.trim();

                            int dashIndex = path.lastIndexOf("-");

                            if (dashIndex > 0) {
                                productNumber = path.substring(dashIndex + 1);
                            }
                        }
                    } else if (url.startsWith("http://m.store.example/product/getproductdetail.do?")) {
                        // Query form: "...getproductdetail.do?prdno=678" gives "678". The
                        // parameter name is looked up in lowercase because the whole URL was
                        // lowercased.
                        productNumber = uri.getQueryParameter("prdno");
                    }

                    if (productNumber != null && productNumber.trim().length() > 0) {
                        DebugLog.debug(TAG, "found product number: " + productNumber);

                        // The event name becomes the category, the trimmed product number the
                        // action, and the URL the label.
                        sendEvent(
                                viewProductEvent
                                , productNumber.trim()
                                , url
                        );

                        // Both values are Strings, so AnswersLogger keeps them as attributes and
                        // the Answers event is actually sent.
                        Map<String, Object> details = new HashMap<String, Object>();
                        details.put("product number", productNumber.trim());
                        details.put("product url", url);
                        AnswersLogger.logEvent(AnswersLogger.viewProductEvent, details);
                    }
                }
            } catch (Exception e) {

            }

        }
    }
}
