// Stand-in of the Baidu push SDK (com.baidu.android.pushservice.PushManager) for the build here:
// startWork binds this install: it makes the ids once (kept in the SharedPreferences file "baidu_push")
// and sends the bind result to the app's receivers (PushConstants.ACTION_RECEIVE, method bind).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class PushManager {

	/** error code of a bind with a login type or key it cannot use */
	private static final int ERROR_BAD_KEY = 10101;

	private static final SecureRandom RANDOM = new SecureRandom();

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, digits(9));
		if (loginType != PushConstants.LOGIN_TYPE_API_KEY || apiKey == null || apiKey.trim().length() == 0) {
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, ERROR_BAD_KEY);
		} else {
			SharedPreferences sp = context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE);
			if (sp.getString("user_id", null) == null) {
				sp.edit().putString("app_id", digits(7)).putString("user_id", digits(18))
						.putString("channel_id", digits(19)).commit();
			}
			intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
			intent.putExtra(PushConstants.EXTRA_APP_ID, sp.getString("app_id", null));
			intent.putExtra(PushConstants.EXTRA_USER_ID, sp.getString("user_id", null));
			intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, sp.getString("channel_id", null));
		}
		context.sendBroadcast(intent);
	}

	private static String digits(int count) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + RANDOM.nextInt(9));
		while (sb.length() < count) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
