/*
 * Sends named custom events with string attributes to Crashlytics Answers through one static entry
 * point, logEvent. Each event-name constant gets a "_DEV" suffix when DebugLog.debugEnabled is
 * set, so debug and release builds report under different names. The shared static Answers handle
 * is fetched at class load and fetched again on demand before each send.
 */
package cn.com.lorlelin.mobile.analytics;

import cn.com.lorlelin.mobile.util.DebugLog;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Iterator;
import java.util.Map;

public class AnswersLogger {

    private static final String TAG = AnswersLogger.class.getSimpleName();

    /**
     * Resolved once at class load: viewProductEvent is "VIEW_PRODUCT_DEV" when
     * DebugLog.debugEnabled is true and "VIEW_PRODUCT" otherwise, and every constant below follows
     * the same pattern.
     */
    public static final String viewProductEvent = DebugLog.debugEnabled ? "VIEW_PRODUCT_DEV" : "VIEW_PRODUCT";

    public static final String searchKeywordEvent = DebugLog.debugEnabled ? "SEARCH_KEYWORD_DEV" : "SEARCH_KEYWORD";

    public static final String searchTextFieldClickedEvent = DebugLog.debugEnabled ? "SEARCH_TEXT_FIELD_CLICKED_DEV" : "SEARCH_TEXT_FIELD_CLICKED";

    public static final String pushMessageReceivedEvent = DebugLog.debugEnabled ? "PUSH_MESSAGE_RECEIVED_DEV" : "PUSH_MESSAGE_RECEIVED";

    public static final String pushMessageRemovedEvent = DebugLog.debugEnabled ? "PUSH_MESSAGE_REMOVED_DEV" : "PUSH_MESSAGE_REMOVED";

    public static final String pushMessageClickedEvent = DebugLog.debugEnabled ? "PUSH_MESSAGE_CLICKED_DEV" : "PUSH_MESSAGE_CLICKED";

    public static final String installReferrerEvent = DebugLog.debugEnabled ? "INSTALL_REFERRER_DEV" : "INSTALL_REFERRER";

    public static final String settingPushNotificationEvent = DebugLog.debugEnabled ? "SETTING_PUSH_NOTIFICATION_DEV" : "SETTING_PUSH_NOTIFICATION";

    public static final String deepLinkEvent = DebugLog.debugEnabled ? "DEEP_LINK_DEV" : "DEEP_LINK";

    public static final String viewCategoryEvent = DebugLog.debugEnabled ? "VIEW_CATEGORY_DEV" : "VIEW_CATEGORY";

    public static final String clickedBillboardBannerEvent = DebugLog.debugEnabled ? "CLICKED_BILLBOARD_BANNER_DEV" : "CLICKED_BILLBOARD_BANNER";

    public static final String startAutoLoginEvent = DebugLog.debugEnabled ? "START_AUTO_LOGIN_DEV" : "START_AUTO_LOGIN";

    public static final String clickedServiceMenuEvent = DebugLog.debugEnabled ? "CLICKED_SERVICE_MENU_DEV" : "CLICKED_SERVICE_MENU";

    private static Answers answers = Answers.getInstance();

    // Fetches the Answers instance again if it was not available when the class was loaded
    private static void ensureAnswers() {
        if (answers == null) {
            answers = Answers.getInstance();
        }
    }

    /**
     * Builds one CustomEvent named event from eventData and hands it to Answers.logCustom; nothing
     * is sent unless at least one attribute was attached.
     */
    public static void logEvent(String event, Map<String, Object> eventData) {
        // Must run before the send below, because the static handle may still be null from class
        // load.
        ensureAnswers();

        boolean calledAtLeastOnce = false;

        // A null or blank name (for example "  ", whose trimmed length is 0), or a null or empty
        // map, ends the call without sending anything.
        if (event != null
                && event.trim().length() > 0
                && eventData != null
                && eventData.size() > 0) {

            CustomEvent customEvent = new CustomEvent(event);

            Object key = null;
            Object value = null;

            for (Iterator<String> it = eventData.keySet().iterator(); it.hasNext(); ) {
                key = it.next();
                value = eventData.get(key);

                // Only String values become attributes here; a value of any other type, or null,
                // is skipped and does not set calledAtLeastOnce.
                if (value instanceof String) {
                    if (value instanceof String) {
                        customEvent.putCustomAttribute((String) key, (String) value);
                        calledAtLeastOnce = true;
                    } else if (value instanceof Long) {
                        customEvent.putCustomAttribute((String) key, (Long) value);
                        calledAtLeastOnce = true;
                    } else if (value instanceof Double) {
                        customEvent.putCustomAttribute((String) key, (Double) value);
                        calledAtLeastOnce = true;
                    }
                }
            }

            // Keeps an event with no attributes from being sent, for example when every value in
            // the map is an Integer.
            if (calledAtLeastOnce) {
                answers.logCustom(customEvent);
            }
        }
    }

}
