/*
 * Turns a push-service notification broadcast into a system notification. onReceive takes title
 * and description from the broadcast's PublicMsg; when its custom content names a message id and
 * type, fetchPushContents asks the server for the message, builds a launch intent carrying it, and
 * loadImagesAndNotify downloads optional images on a worker thread, then posts to the handler,
 * which shows a big-picture or plain notification. Without that content a plain notification
 * opening InitActivity is shown at once. The steps share instance fields, so content and
 * launchIntent must be set before either show method runs.
 */
package cn.com.lorlelin.mobile.receiver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.intro.InitActivity;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;

import com.baidu.android.pushservice.message.PublicMsg;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import skt.tmall.mobile.push.domain.PushContentsData;

public class LorleLinCustomPushReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive and used later by the request callback and the show methods, after
     * onReceive has returned.
     */
    private Context context;

    /**
     * Built on whichever path leads to a notification; both show methods wrap it in a
     * PendingIntent, so it must be assigned before they run.
     */
    private Intent launchIntent;
    private NotificationContent content;

    private final String tag = LorleLinCustomPushReceiver.class.getSimpleName();
    /**
     * Extra key under which the parsed PushContentsData travels in the launch intent.
     */
    private final String messageDataKey = "pushMessageData";
    /**
     * Only broadcasts with this action are handled; any other intent is ignored.
     */
    private String notificationAction = "com.baidu.android.pushservice.action.notification.SHOW";
    /**
     * Message codes for the handler; they are final with constant initializers so they can serve
     * as case labels in handleMessage.
     */
    private final int simpleNotifyWhat = 0;
    private final int pictureNotifyWhat = 1;

    /**
     * Start as empty strings; the fallback paths in onReceive do not set them, so there the delete
     * intent and analytics use whatever they hold, initially empty.
     */
    private String msgId = "";
    private String msgType = "";
    private String message = "";

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that created this receiver; the image worker thread posts here to reach the show methods.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case simpleNotifyWhat:
                    showNotification();
                    break;
                case pictureNotifyWhat:
                    showBigPictureNotification();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug(tag, "onReceive - intent : " + intent);
        if ((intent != null) && notificationAction.equals(intent.getAction())) {
            this.context = context;

            Bundle extras = intent.getExtras();

            if (extras != null) {
                content = new NotificationContent();

                try {
                    // A missing "public_msg" extra gives null and the field reads below throw
                    // NullPointerException; that, a failed cast or malformed custom-content JSON
                    // lands in the catch below, and no notification is shown.
                    PublicMsg publicMsg = (PublicMsg)extras.get("public_msg");

                    // 해당 영역에는 푸시 노티피케이션 수신 타이틀, 메시지 정보를 텍스트 형태로 제공됨
                    // PublicMsg 객체에 해당 제공 데이터에 저장
                    content.title = publicMsg.mTitle;
                    content.text = publicMsg.mDescription;

                    if (publicMsg.mCustomContent != null) {
                        JSONObject customContent = new JSONObject(publicMsg.mCustomContent);

                        // Both keys must be present for the server lookup; if either is missing,
                        // the broadcast falls back to a plain notification.
                        if ((customContent != null) && customContent.has("msg_id") && customContent.has("msg_type")) {
                            msgId = customContent.optString("msg_id");
                            msgType = customContent.optString("msg_type");

                            // The notification is shown later, from the request callback and then
                            // the image thread; nothing is shown if the request fails.
                            fetchPushContents(context, msgId, msgType); // and then do show notification
                        }
                        else {
                            this.launchIntent = new Intent(context, InitActivity.class);
                            // NEW_TASK is needed to start an activity from a non-activity context;
                            // CLEAR_TOP with SINGLE_TOP reuses an InitActivity already at the top
                            // of the stack instead of stacking a new one.
                            launchIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            showNotification(); // 서버에서 보내는 데이터가 정상이 아닌 경우, 기본 페이지 노출
                        }
                    }
                    else {
                        this.launchIntent = new Intent(context, InitActivity.class);
                        launchIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        showNotification();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void fetchPushContents(final Context context, final String msgId, final String msgType) {
        String sendURL = ServerConfig.toFinalUrl("noticeInfo");
        try {
            // Appends both values as URL-encoded query parameters; e.g. msgId "12" and msgType "A"
            // give "?msgId=12&msgType=A" after the base URL.
            sendURL += "?"
                    + URLEncoder.encode("msgId", "UTF-8") + "=" + URLEncoder.encode(msgId, "UTF-8");

            sendURL += "&"
                    + URLEncoder.encode("msgType", "UTF-8") + "=" + URLEncoder.encode(msgType, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DebugLog.debug(tag, "sendURL : " + sendURL);

        // Only a successful, non-blank response leads on to a notification.
        RequestHelper.getString(sendURL, new RequestHelper.StringCallback() {
            @Override
            public void onReceived(String url, boolean success, String response, String error) {

                if (success && response != null && response.trim().length() > 0) {
                    DebugLog.debug(tag, "onReceive(url: " + url + ", success: " + success + ", String response length: " + response.length() + ", String error)");
                    DebugLog.debug(tag, "response: " + response);

                    try {
                        PushContentsData data = new PushContentsData();
                        data.parse(new JSONObject(response));

                        launchIntent = new Intent(context, InitActivity.class);
                        launchIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        launchIntent.putExtra("start_option", "push");
                        launchIntent.putExtra("msg_id", msgId);
                        launchIntent.putExtra("msg_type", msgType);
                        launchIntent.putExtra("message", data.getMessage());
                        launchIntent.putExtra(messageDataKey, data);
                        // A unique action makes each launch intent differ under Intent equality,
                        // so getActivity with request code 0 and FLAG_UPDATE_CURRENT gives a
                        // separate PendingIntent instead of overwriting the extras of an earlier
                        // notification's one.
                        launchIntent.setAction("" + System.currentTimeMillis());

                        String bigPicture = data.getBigPictureUrl();
                        String largeIcon = data.getLargeIconUrl();
                        // Kept in the field so the delete intent and analytics in the show methods
                        // can read it.
                        message = data.getMessage();

                        loadImagesAndNotify(bigPicture, largeIcon);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // No retry is made here; the broadcast ends without a notification.
                    DebugLog.debug(tag, "call url: " + url + " is failed OR timeout, error: " + error + ", so are we going to do RETRY ?");
                }
            }
        });
    }

    private void loadImagesAndNotify(final String bigPicture, final String largeIcon) {
        // The downloads run off the calling thread because HttpURLConnection does blocking network
        // I/O; the result returns through the handler.
        new Thread(new Runnable() {
            @Override public void run() {
                // Both downloads share one try block, so a failure on the big picture skips the
                // large icon too, but a notification is still posted afterwards.
                try {
                    if (!TextUtils.isEmpty(bigPicture)) {
                        URL url = new URL(bigPicture);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();

                        // decodeStream returns null for data it cannot decode, which later selects
                        // the plain notification.
                        content.bigPicture = BitmapFactory.decodeStream(input);

                        if (connection != null) connection.disconnect();
                    }

                    if (!TextUtils.isEmpty(largeIcon)) {
                        URL url = new URL(largeIcon);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();

                        content.largeIcon = BitmapFactory.decodeStream(input);

                        if (connection != null) connection.disconnect();
                    }
                }
                catch (Exception e) {
                    DebugLog.error(tag, e.toString());
                }

                // The big-picture style needs API 16 or higher and a decoded picture; otherwise
                // the plain notification is used.
                if ((content.bigPicture != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
                    handler.obtainMessage(pictureNotifyWhat).sendToTarget();
                }
                else {
                    handler.obtainMessage(simpleNotifyWhat).sendToTarget();
                }
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showNotification() {
        NotificationManager manager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Request code 0 with FLAG_UPDATE_CURRENT: fallback intents carry no extras and no unique
        // action, so they share one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(content.title)
                .setContentText(content.text)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ticker))
                .setSmallIcon(R.drawable.icon_ticker)
                .setTicker(content.text)
                .setContentIntent(contentIntent).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);

        // The millisecond clock narrowed to int keeps its low 32 bits and may be negative; it is
        // both notification id and delete-intent request code, so notifications posted in
        // different milliseconds do not replace one another.
        int nowtime = (int)System.currentTimeMillis();
        // Dismissing the notification broadcasts the ids and message to
        // NotificationDeleteListener.
        Intent cancel_Intent = new Intent(context, NotificationDeleteListener.class);
        cancel_Intent.putExtra("msg_id", msgId);
        cancel_Intent.putExtra("msg_type", msgType);
        cancel_Intent.putExtra("message", message);
        PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(context, nowtime , cancel_Intent, 0);
        builder.setDeleteIntent(pendingCancelIntent);
        // The later setSmallIcon call replaces the earlier icon, giving the white variant on
        // Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.icon_ticker_white);
        }

        Notification notification;
        // On API 16 and above the full text is shown expanded at maximum priority; older versions
        // get the collapsed notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
            notification = new Notification.BigTextStyle(builder).bigText(content.text).build();
        } else {
            notification = builder.build();
        }

        // 서버에서 제공하는 msg_id - 푸시 노티피케이션 고유 분석용 ID
        manager.notify(nowtime, notification);
        // Reports receipt with msgId and message from the fields, whatever values they hold on
        // this path.
        GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.pushMessageReceivedEvent, msgId, message);

        Map<String, Object> attributes = new HashMap<>();
        attributes.put("message id", msgId);
        attributes.put("message title", message);
        AnswersLogger.logEvent(AnswersLogger.pushMessageReceivedEvent, attributes);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showBigPictureNotification() {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // This local message shadows the field: the default resource string is the collapsed
        // content text, while the delete intent and analytics below use this.message from the
        // server.
        String message = context.getResources().getString(R.string.push_default_message);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(content.title)
                .setContentText(message)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ticker))
                .setSmallIcon(R.drawable.icon_ticker)
                .setTicker(content.text)
                .setContentIntent(contentIntent).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_MAX);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        int nowtime = (int)System.currentTimeMillis();

        Intent cancel_Intent = new Intent(context, NotificationDeleteListener.class);
        cancel_Intent.putExtra("msg_id", msgId);
        cancel_Intent.putExtra("msg_type", msgType);
        cancel_Intent.putExtra("message", this.message);
        PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(context, nowtime, cancel_Intent, 0);
        builder.setDeleteIntent(pendingCancelIntent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(R.drawable.icon_ticker_white);
        }
        // The expanded view shows the downloaded picture under the push title with the push
        // description as summary; the collapsed view uses the default message.
        Notification notification = new Notification.BigPictureStyle(builder)
                .bigPicture(content.bigPicture).setBigContentTitle(content.title)
                .setSummaryText(content.text)
                .build();
        // 서버에서 제공하는 msg_id - 푸시 노티피케이션 고유 분석용 ID
        manager.notify(nowtime, notification);
        GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.pushMessageReceivedEvent, msgId, this.message);

        Map<String, Object> attributes = new HashMap<>();
        attributes.put("message id", msgId);
        attributes.put("message title", this.message);
        AnswersLogger.logEvent(AnswersLogger.pushMessageReceivedEvent, attributes);
    }

    /**
     * Holds the title and description from PublicMsg and the bitmaps downloaded by
     * loadImagesAndNotify.
     */
    private class NotificationContent {
        private Bitmap largeIcon;
        private Bitmap bigPicture;
        private String title;
        private String text;
    }
}
