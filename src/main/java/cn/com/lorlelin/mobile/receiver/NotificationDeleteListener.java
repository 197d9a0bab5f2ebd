/*
 * Records the dismissal of a pushed notification. It reads msg_id and message from the broadcast's
 * extras and sends one event each to Google Analytics and Answers.
 */
package cn.com.lorlelin.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.util.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class NotificationDeleteListener extends BroadcastReceiver {

    private final String tag = NotificationDeleteListener.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        DebugLog.debug(tag, "onReceive(Context, Intent)");

        if(intent != null) {
            String msgID = intent.getExtras().getString("msg_id");
            String msgType = intent.getExtras().getString("msg_type");
            // The same "message" value is the Google Analytics label and also the Answers "message
            // title" attribute.
            String message = intent.getExtras().getString("message");

            GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.pushMessageRemovedEvent, msgID, message);

            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("message id", msgID);
            attributes.put("message title", message);
            AnswersLogger.logEvent(AnswersLogger.pushMessageRemovedEvent, attributes);
        } else {
            DebugLog.debug(tag, "Intent is null (no data)");
        }
    }
}
