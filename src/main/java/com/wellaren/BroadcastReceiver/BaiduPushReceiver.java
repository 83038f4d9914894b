/*
 * Receives push-service callbacks and acts on two of them, leaving the other callbacks empty. When
 * the device binds, onBind passes the push channel_id and user_id to send_BDPUSH_INFO_2_SERVER.
 * That method posts them to the server together with the stored login id and token. Only when the
 * server answers with code 1 are they saved to SharedPreferences and
 * HomeApplication.isPushDBInfo2server set to true. When a notification is tapped, its custom JSON
 * content chooses which screen opens, and the Intent always carries isPush=true so the target can
 * tell it was opened from a push.
 */
package com.wellaren.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.activity.HomeInfoContext;
import com.wellaren.activity.HomeInfoList4Search;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.OtherUserInfo;
import com.wellaren.application.HomeApplication;
import com.wellaren.database.DBHelper;
import com.wellaren.utils.SharedPreferencesUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

/**
 * 接受百度事件并处理，isPush表示是否从推送过来的消息
 */
public class BaiduPushReceiver extends PushMessageReceiver
{

    /**
     * The errorCode is only printed. The ids are sent to the server whatever its value.
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId)
    {
        System.out.println("errorCode:" + errorCode);
        System.out.println("userId:" + userId + "channelId:" + channelId);

        // 获取channel_id user_id==》提交到服务器
        send_BDPUSH_INFO_2_SERVER(context, channelId, userId);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId)
    {

    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId)
    {

    }

    /**
     * Pass-through messages are only printed and cause no navigation.
     */
    @Override
    public void onMessage(Context context, String message, String customContentString)
    {
        System.out.println(customContentString);

    }

    @Override
    public void onNotificationArrived(Context context, String title, String desc, String customContentString)
    {

    }

    @Override
    public void onNotificationClicked(Context context, String titleString, String desc, String customContentString)
    {
        System.out.println(customContentString);
        // 0表示跳转到首页||1表示跳转到房源的activity中||2表示跳转到某个用户的home信息||3表示跳转到搜索结果列表
        try
        {
            // A body that is not valid JSON throws here, goes to the catch below, and no activity
            // is started.
            JSONObject jsonObject = new JSONObject(customContentString);
            String type = jsonObject.optString("type");
            // MainActivity is the default target. A missing or unknown type, such as "5", matches
            // no branch and still opens MainActivity with isPush set.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("isPush", true);
            // Needed because the context here is not an Activity, and starting an activity from
            // outside one requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (type.equals("0"))
            {
                intent.setClass(context, MainActivity.class);
            }else{
	            if (type.equals("1"))
	            {
	                // optString returns an empty string when the key is absent, so fang_id may be
	                // passed on as "".
	                String fang_id = jsonObject.optString("fang_id");
	                intent.setClass(context, HomeInfoContext.class);
	                intent.putExtra("fang_id", fang_id);
	            }
	            else
	                if (type.equals("2"))
	                {
	                    String user_id = jsonObject.optString("user_id");
	                    intent.setClass(context, OtherUserInfo.class);
	                    intent.putExtra("user_id", user_id);
	                }
	                else
	                    if (type.equals("3"))
	                    {
	                        // The title and coordinates are passed on as strings, exactly as they
	                        // appear in the push content.
	                        String title = jsonObject.optString("title");
	                        String longitude = jsonObject.optString("longitude");
	                        String latitude = jsonObject.optString("latitude");
	                        intent.setClass(context, HomeInfoList4Search.class);
	                        intent.putExtra("title", title);
	                        intent.putExtra("longitude", longitude);
	                        intent.putExtra("latitude", latitude);
	                    }
            }
            context.startActivity(intent);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId)
    {

    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId)
    {

    }

    private void send_BDPUSH_INFO_2_SERVER(final Context context, final String channel_id, final String user_id)
    {
        // The uid and token come from the local database, so this request is only meaningful for a
        // user who is already logged in.
        DBHelper dbHelper = DBHelper.getInstance(context);

        RequestParams params = new RequestParams();
        params.add("op", "pushparams");
        params.add("id", dbHelper.getUID());// 用户ID
        params.add("token", dbHelper.getAccessToken());// 用户Token

        params.add("channel_id", channel_id);
        params.add("user_id", user_id);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The request is asynchronous. onBind returns at once and the callbacks below run later.
        asyncHttpClient.post(Constants.SERVER + "/user.php", params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                String response = new String(responseBody);
                Log.e("BaiduPushReceiver", response);
                try
                {
                    // optInt gives 0 when code is absent, so a reply without a code is treated
                    // like a refusal and nothing is stored.
                    int code = new JSONObject(response).optInt("code");
                    if (code == 1)
                    {
                    	Log.e("BaiduPushReceiver", "channel_id:"+channel_id+"user_id"+user_id);
                        //推送信息保存到本地
                        savePushInfo2DB(context, channel_id, user_id);
                        // The flag is set only after the values have been saved locally. A failed
                        // or refused request leaves it unchanged.
                        HomeApplication.isPushDBInfo2server=true;
                    }
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
            }

            // A network failure is ignored, so nothing is saved and no retry happens from here.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {

            }
        });
    }

    /**
     * 推送信息保存
     * 
     * @param context
     * @param channel_id 推送的channel_id
     * @param user_id 推送的user_id
     */
    private void savePushInfo2DB(Context context, String channel_id,  String user_id)
    {
    	// The channel and push user ids are kept under fixed keys. A later call overwrites the
    	// previous values.
    	SharedPreferencesUtils.saveString(context, "sp_channel_id", channel_id);
    	SharedPreferencesUtils.saveString(context, "sp_user_id", user_id);
    	System.out.println("sava2dbsuccess");
    }

}
