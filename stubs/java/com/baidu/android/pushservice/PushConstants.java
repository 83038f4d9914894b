// Stand-in of the Baidu push SDK (com.baidu.android.pushservice) for the build here: the broadcasts the
// push service sends to the app's PushMessageReceiver, with their extras, and the login type.
package com.baidu.android.pushservice;

public class PushConstants {

	public static final int LOGIN_TYPE_API_KEY = 0;

	/** results of the service's methods (bind, unbind, tags): extra EXTRA_METHOD names which */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** a pass-through message: EXTRA_MESSAGE, EXTRA_CUSTOM_CONTENT */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** a notification shown: EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CUSTOM_CONTENT */
	public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
	/** a notification tapped: EXTRA_TITLE, EXTRA_DESCRIPTION, EXTRA_CUSTOM_CONTENT */
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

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
	/** String[] extras of the tag methods */
	public static final String EXTRA_TAGS = "tags";
	public static final String EXTRA_FAILED_TAGS = "failed_tags";

	public static final String EXTRA_MESSAGE = "message_string";
	public static final String EXTRA_TITLE = "notification_title";
	public static final String EXTRA_DESCRIPTION = "notification_content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
}
