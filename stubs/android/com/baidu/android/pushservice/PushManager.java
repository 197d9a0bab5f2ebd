// Stand-in for the Baidu push SDK's PushManager. startWork binds: the app id, user id and channel id are made once
// per install (kept in the SDK's own preferences), and the bind result goes as a PushConstants.ACTION_RECEIVE
// broadcast to the app's package, where the app's PushMessageReceiver gets it as onBind.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class PushManager {

	private static final SecureRandom random = new SecureRandom();
	private static final Map<Integer, CustomPushNotificationBuilder> notificationBuilders = new HashMap<Integer, CustomPushNotificationBuilder>();

	/**
	 * startWork ignores loginType and apiKey and reports a successful bind (error code 0) at once
	 * without contacting any server, unlike the Baidu SDK, which binds with its server under the
	 * given API key and can report a failing code.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = preferences(context);
		String appId = keptId(prefs, "app_id");
		String userId = keptId(prefs, "user_id");
		String channelId = keptId(prefs, "channel_id");
		prefs.edit().putBoolean("enabled", true).commit();

		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, appId);
		intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, newId());
		context.sendBroadcast(intent);
	}

	public static boolean isPushEnabled(Context context) {
		return preferences(context).getBoolean("enabled", false);
	}

	public static synchronized void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		notificationBuilders.put(id, builder);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("baidu_pushservice", Context.MODE_PRIVATE);
	}

	private static synchronized String keptId(SharedPreferences prefs, String key) {
		String id = prefs.getString(key, null);
		if (id == null) {
			id = newId();
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}

	private static String newId() {
		return Long.toString(random.nextLong() & Long.MAX_VALUE);
	}
}
