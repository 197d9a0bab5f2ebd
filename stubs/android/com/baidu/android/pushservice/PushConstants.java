// Stand-in for the Baidu push SDK's constants: the broadcast actions and extras that the SDK sends to the app's
// receivers. A test sends these itself to play a message, a notification or a bind result.
package com.baidu.android.pushservice;

public class PushConstants {

	// Results of calls such as startWork: EXTRA_METHOD says which, EXTRA_ERROR_CODE 0 is success.
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	// A pass-through message: EXTRA_PUSH_MESSAGE_STRING and EXTRA_CUSTOM_CONTENT.
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	// A notification arrived or was clicked: EXTRA_NOTIFICATION_TITLE, EXTRA_NOTIFICATION_CONTENT, EXTRA_CUSTOM_CONTENT.
	public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	// A notification to show, with a PublicMsg in EXTRA_PUBLIC_MSG.
	public static final String ACTION_NOTIFICATION_SHOW = "com.baidu.android.pushservice.action.notification.SHOW";

	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String METHOD_SET_TAGS = "method_set_tags";
	public static final String METHOD_DEL_TAGS = "method_del_tags";
	public static final String METHOD_LIST_TAGS = "method_list_tags";

	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	// String array lists
	public static final String EXTRA_SUCCESS_TAGS = "success_tags";
	public static final String EXTRA_FAIL_TAGS = "fail_tags";
	public static final String EXTRA_TAGS = "tags";

	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";
	public static final String EXTRA_PUBLIC_MSG = "public_msg";
}
