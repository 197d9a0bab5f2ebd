/*
 * Handles Baidu push service callbacks. A successful bind marks registration as received and
 * passes userId and channelId to InitActivity. A notification click reads msg_id and msg_type from
 * the custom-content JSON and records analytics. It then either fetches the message details from
 * the server and opens InitActivity through a PendingIntent, or starts InitActivity directly with
 * only the two ids. Notification arrival records analytics; the unbind and tag callbacks only log.
 */
package cn.com.lorlelin.mobile.receiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.lorlelin.mobile.analytics.AnswersLogger;
import cn.com.lorlelin.mobile.analytics.GoogleAnalyticsWrapper;
import cn.com.lorlelin.mobile.config.ServerConfig;
import cn.com.lorlelin.mobile.intro.InitActivity;
import cn.com.lorlelin.mobile.gcm.RegistrationManager;
import cn.com.lorlelin.mobile.util.DebugLog;
import cn.com.lorlelin.mobile.util.RequestHelper;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.push.domain.PushContentsData;

public class LorleLinPushMessageReceiver extends PushMessageReceiver {

	private final String tag = LorleLinPushMessageReceiver.class.getSimpleName();

	@Override
	public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
		String responseString = "onBind(Context, errorCode: " + errorCode + ", appid: " + appId + ", userId: " + userId + ", channelId: " + channelId + ", requestId: " + requestId + ")";
		DebugLog.debug(tag, "Baidu " + responseString);

		// Only errorCode 0 registers and hands over keys; any other code is logged above and
		// nothing else happens.
		if(errorCode == 0){
			RegistrationManager.setRegistrationReceived(true);
			Map<String, String> keys = new HashMap<String, String>();
			keys.put("userId", userId);
			keys.put("channelId", channelId);
			InitActivity.handleBaiduTokenPushKey(keys);
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		DebugLog.debug(tag, responseString);
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
		DebugLog.debug(tag, responseString);
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
		DebugLog.debug(tag, responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		DebugLog.debug(tag, responseString);
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String responseString = "onMessage(Context, message: " + message + ", content: " + customContentString + ")";
		DebugLog.debug(tag, responseString);

		if(!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson;
			try {
				customJson = new JSONObject(customContentString);
				// isNull is true for a missing key as well as for an explicit JSON null, so
				// getString is only reached for a present, non-null value.
				if(!customJson.isNull("mykey")) {
					String myKey = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		String responseString = "onNotificationClicked   通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
		DebugLog.debug(tag, responseString);

		String msgID = null;
		String msgType = null;

		// Any non-JSON exception is swallowed here, and msgID and msgType then keep their null
		// defaults.
		try {
			if(!TextUtils.isEmpty(customContentString)) {
				JSONObject jsonData;
				try {
					jsonData = new JSONObject(customContentString);

					// view parameters
					if(!jsonData.isNull("msg_id")) {
						msgID = jsonData.getString("msg_id");
					}
					if(!jsonData.isNull("msg_type")) {
						msgType = jsonData.getString("msg_type");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}catch (Exception e){
			// ignore
		}


		// Both ids are required. For example, custom content {"msg_id":"7"} leaves msgType null,
		// so only the error is logged and no analytics is sent and no activity is started.
		if(msgID == null || msgType == null) {
			DebugLog.error(tag, "msgID or/and msgType is NULL, can NOT process to call API");
		} else {
			// save push message analytics
			GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.pushMessageClickedEvent, msgID, null);

			Map<String, Object> attributes = new HashMap<String, Object>();
			attributes.put("message id", msgID);
			AnswersLogger.logEvent(AnswersLogger.pushMessageClickedEvent, attributes);

			// A non-null InitActivity.advertisingId selects the server-detail path; otherwise
			// InitActivity starts with only the two ids and no pushMessageData extra.
			if(InitActivity.advertisingId != null) {
				// request the push message details
				handleNotificationClicked(context, msgID, msgType);
			} else {
				// prepare for start InitActivity
				startInitActivity(context, msgID, msgType);
			}
		}
	}

	private void startInitActivity(Context context, String msgID, String msgType) {
		String responseString = "startInitActivityWithData(Context, msgId: " + msgID + ", msgType: " + msgType + ")";
		DebugLog.debug(tag, responseString);

		// Extras on this path are keyed msg_id and msg_type. The fetched-details path uses the
		// same keys and adds pushMessageData.
		Intent intent = new Intent(context, InitActivity.class);
		// NEW_TASK is needed because the context here is a receiver, not an Activity. CLEAR_TOP
		// with SINGLE_TOP reuses an InitActivity already on top of its task instead of stacking a
		// new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// "push" in start_option tells InitActivity that this launch came from a notification.
		intent.putExtra("start_option", "push");
		intent.putExtra("msg_id", msgID);
		intent.putExtra("msg_type", msgType);

		context.startActivity(intent);
	}

	/*
	 * Name: NotificationClicked
	 * Description: Requests the details of a clicked push message and opens InitActivity with them
	 */
	private void handleNotificationClicked(final Context context, final String msgID, final String msgType) {
		String responseString = "NotificationClicked(Context, msgID: " + msgID + ", msgType: " + msgType + ")";
		DebugLog.debug(tag, responseString);

		// url stays this bare service URL if either id is null or encoding throws, so the request
		// then goes out without parameters.
		String serviceUrl = ServerConfig.toFinalUrl("noticeInfo");
		String url = serviceUrl;

		String encodedName = null;
		String encodedValue = null;
		if(msgID != null && msgType != null) {
			// Construct parameters as a query string for GET method
			String urlParameters = null;
			try {
				// Each name and value is form-encoded. For example, msgID "a b&c" becomes
				// "a+b%26c", giving "...?msgId=a+b%26c&msgType=...".
				encodedName = URLEncoder.encode("msgId", "UTF-8");
				encodedValue = URLEncoder.encode(msgID, "UTF-8");
				urlParameters = encodedName + "=" + encodedValue;

				encodedName = URLEncoder.encode("msgType", "UTF-8");
				encodedValue = URLEncoder.encode(msgType, "UTF-8");
				urlParameters = urlParameters + "&" + encodedName + "=" + encodedValue;

				url = serviceUrl + "?" + urlParameters;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// request the push message details
		RequestHelper.postString(url, new RequestHelper.StringCallback() {
			@Override
			public void onReceived(String url, boolean success, String data, String error) {
				// Only a successful, non-blank body goes on. A body of "  " trims to length 0 and
				// takes the else branch.
				if(success && data != null && data.trim().length() > 0) {
					String responseString = "onReceive(url: " + url + ", success: " + success + ", String response length: " + data.length() + ", String error)";
					DebugLog.debug(tag, responseString);
					DebugLog.debug(tag, "response: " + data);

					// A parse failure below is only logged. The intent is still built and carries
					// this object in whatever state parse left it.
					PushContentsData pushMessageData = new PushContentsData();
					try {
						JSONObject jsonData = new JSONObject(data);

						// Parse push message JSON data
						pushMessageData.parse(jsonData);
					} catch (JSONException e1) {
						e1.printStackTrace();
						DebugLog.error(tag, "JSONException: " + e1.getLocalizedMessage());
					}

					// Create intent for pending intent in notification
					Intent intent = new Intent(context, InitActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("start_option", "push");	// main process
					intent.putExtra("msg_id", msgID);	// custom content by message push
					intent.putExtra("msg_type", msgType);	// custom content by message push

					// data from the server response
					intent.putExtra("pushMessageData", pushMessageData);

					// unique action so the pending intent is not reused
					intent.setAction(System.currentTimeMillis() + "");

					// Request code 0 with FLAG_UPDATE_CURRENT would overwrite the extras of an
					// equal PendingIntent. The timestamp action set above makes each one distinct,
					// so every click keeps its own data.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					// redirect into application
					try {
						// The intent is sent at once rather than attached to a notification. A
						// send failure is swallowed, and then nothing opens.
						contentIntent.send();
					} catch (Exception e) {
						// Ignore
					}
				} else {
					// The failure path only logs. No retry is made and no activity is started, so
					// the click opens nothing.
					String responseString = "call url: " + url + " is failed OR timeout, error: " + error + ", so are we going to do RETRY ?";
					DebugLog.debug(tag, responseString);
				}
			}
		});
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContent) {
		String responseString = "onNotificationArrived(Context, title: " + title + ", description: " + description + ", content: " + customContent + ") .. do nothing";
		DebugLog.debug(tag, responseString);

		// These defaults are empty strings, unlike the null defaults in the click path. A missing
		// key or a parse error therefore still reaches the analytics branch below, with an empty
		// ID.
		String msgID = "";
		String msgType = "";
		if(!TextUtils.isEmpty(customContent)){
			JSONObject customJson;
			try {
				customJson = new JSONObject(customContent);

				// Receive parameters
				if(!customJson.isNull("msg_id")) {
					// With the isNull guard, an explicit JSON null keeps the empty default instead
					// of whatever optString would give.
					msgID = customJson.optString("msg_id");
				}
				if(!customJson.isNull("msg_type")) {
					msgType = customJson.optString("msg_type");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(msgID == null || msgType == null) {
			DebugLog.error(tag, "msgID or/and msgType is NULL, can NOT process to call API");
		} else  {
			// save push message analytics
			GoogleAnalyticsWrapper.getInstance().sendEvent(GoogleAnalyticsWrapper.pushMessageReceivedEvent, msgID, null);

			Map<String, Object> attributes = new HashMap<String, Object>();
			attributes.put("message id", msgID);
			AnswersLogger.logEvent(AnswersLogger.pushMessageReceivedEvent, attributes);
		}
	}
}
