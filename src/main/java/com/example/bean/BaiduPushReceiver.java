/*
 * Handles Baidu push callbacks. On bind it sends the channel id and push user id to the server,
 * together with the stored uid and access token. On a notification click it opens a screen chosen
 * by the type field of the custom JSON. Only when the server answers code 1 are the ids saved to
 * SharedPreferences and HomeApplication.isPushDBInfo2server set; the remaining callbacks only log
 * or do nothing.
 */
package com.example.bean;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.example.activity.HomeInfoContext_;
import com.example.activity.HomeInfoList;
import com.example.activity.MainActivity_;
import com.example.activity.OtherUserInfo;
import com.example.application.HomeApplication;
import com.example.database.DBHelper;
import com.example.utils.SharedPreferencesUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {

		// errorCode is only printed; the ids are sent to the server whatever its value.
		System.out.println("errorCode:" + errorCode);
		System.out.println("userId:" + userId + "channelId:" + channelId);

		// 向服务端发送百度推送参数
		send_BDPUSH_INFO_2_SERVER(context, channelId, userId);

	}


	@Override
	public void onMessage(Context context, String message, String customContentString) {
		System.out.println(customContentString);

	}

	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContentString) {

	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		System.out.println(customContentString);
		// MainActivity_ is the default target, so a missing type, which optString turns into an
		// empty string, or a type outside 0 to 3 still opens the main screen.
		Intent intent = new Intent(context, MainActivity_.class);
		JSONObject json;
		try {
			json = new JSONObject(customContentString);
			String type = json.optString("type");// msg type

			// isPush marks the launch as coming from a notification; FLAG_ACTIVITY_NEW_TASK is
			// needed because a receiver's context is not an activity.
			intent.putExtra("isPush", true);
			// 必须加这一句！
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Example: custom content {"type":"1","fang_id":"42"} opens HomeInfoContext_ with
			// extra fang_id "42"; a missing id arrives as an empty string.
			if (type.equals("0")) {// 主页面
				intent.setClass(context, MainActivity_.class);

			} else if (type.equals("1")) {// 活动,地点详情
				String fang_id = json.optString("fang_id");
				intent.setClass(context, HomeInfoContext_.class);
				intent.putExtra("fang_id", fang_id);

			} else if (type.equals("2")) {// 跳转到个人界面
				String user_id = json.optString("user_id");
				intent.setClass(context, OtherUserInfo.class);
				intent.putExtra("user_id", user_id);
			} else if (type.equals("3")) {//跳转到search
				String pushTitle = json.optString("title");
				String longitude = json.optString("longitude");
				String latitude = json.optString("latitude");
				intent.setClass(context, HomeInfoList.class);
				intent.putExtra("title", pushTitle);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
			}
			// Malformed JSON throws before this line, so nothing is started in that case.
			context.startActivity(intent);

		}
		catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {

	}

	/**
	 * Reads the uid and token from DBHelper at bind time, so the upload carries whoever is logged
	 * in at that moment.
	 */
	private void send_BDPUSH_INFO_2_SERVER(final Context appContext,
			final String channel_id, final String user_id) {
		DBHelper dbHelper = DBHelper.getInstance(appContext);

		RequestParams params = new RequestParams();
		params.add("op", "pushparams");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("channel_id", channel_id);
		params.add("user_id", user_id);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.rental.example/user.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String context;
						try {
							context = new String(responseBody);

							Log.e("BaiduPushReceiver", context);
							JSONObject jsonObject = new JSONObject(context);
							int code = jsonObject.optInt("code");
							// Only code 1 stores the ids and sets the flag; other codes and
							// network failures leave both unchanged.
							if (code == 1) {// success
								Log.e("BaiduPushReceiver","channel_id:"+channel_id+"user_id"+user_id);
								savePushInfo2DB(appContext, channel_id, user_id);
								HomeApplication.isPushDBInfo2server=true;

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});

	}

	// 保存百度推送参数到SharedPreferences
	private void savePushInfo2DB(Context appContext, String channel_id,
			String user_id) {
		// Stored under the keys sp_channel_id and sp_user_id.
		SharedPreferencesUtils.saveString(appContext,
				"sp_channel_id", channel_id);
		SharedPreferencesUtils.saveString(appContext,
				"sp_user_id", user_id);
		System.out.println("sava2dbsuccess");

	}

}
