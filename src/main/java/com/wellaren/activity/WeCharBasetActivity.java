/*
 * Abstract base for screens that sign in or register through WeChat using ShareSDK.
 * loginWithWeChart authorizes the Wechat platform, and the profile fields arrive in onComplete,
 * which stores them in this object. Then getWechart_op_type, supplied by the subclass, picks the
 * path. In register mode the fields are forwarded to RegisterPhoneActivity. In login mode a
 * message to myHandler triggers weChartLogin, which posts to user.php. There, code 1 saves the
 * user and opens MainActivity, and code 2 falls back to phone registration. Status toasts go
 * through UIHandler into handleMessage. Subclasses must call setContext before starting, because
 * toasts and intents use that context.
 */
package com.wellaren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.database.ApplicationInfo;
import com.wellaren.database.UserInfo;
import com.wellaren.utils.AppUtils;
import com.wellaren.utils.ToastUtils;
import com.mob.tools.utils.UIHandler;
import com.jalmetec.wellaren.R;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

/**
 * 描述： 微信登录基类
 * 
 */
public abstract class WeCharBasetActivity extends BaseActionBarActivity implements
		Handler.Callback, PlatformActionListener
{
	/**
	 * Null until setContext is called. Toasts in handleMessage and the intents in onComplete and
	 * gotoPhoneRegister depend on it.
	 */
	protected Context context;
	/**
	 * Created in onCreate. Its handleMessage calls weChartLogin when onComplete sends what 0 in
	 * login mode.
	 */
	Handler myHandler;
	/** 微信授权登录 **/
	private static final int MSG_USERID_FOUND = 1;
	/**
	 * Message codes handled by handleMessage below, which only shows toasts.
	 */
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/** 微信登录或注册区分符 **/
	public static final int TYPE_WECHART_LOGIN = 0;
	/**
	 * Values getWechart_op_type may return. TYPE_WECHART_LOGIN (0) is also the what code myHandler
	 * responds to.
	 */
	public static final int TYPE_WECHART_REGISTER = 1;
	/** 微信sdk的类 **/
	private Wechat wechat;
	/**
	 * Filled in onComplete from the platform's stored data. weChartLogin, getParams and
	 * gotoPhoneRegister read them later; they stay null until authorization completes.
	 */
	private String weChartAccessToken, weChartName, weChartopenid, weChartUrl,
			weChartSex, weChartUnionId;
	/**
	 * One shared client carries every weChartLogin request from this screen.
	 */
	AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// wechat exists only after onCreate, so loginWithWeChart must not be called earlier.
		wechat = new Wechat(this);
		myHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// The handler reads the fields when it handles the message, so it sees the values
				// onComplete has just set.
				case TYPE_WECHART_LOGIN:
					weChartLogin(weChartAccessToken, weChartName, weChartopenid,
							weChartSex, weChartUrl);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void loginWithWeChart()
	{
		authorize(wechat);
	}

	private void authorize(Platform plat)
	{
		// If a stored authorization with a user id exists, the WeChat UI is skipped and onComplete
		// runs directly with null res. It uses ACTION_AUTHORIZING, so the ACTION_USER_INFOR branch
		// does not fire.
		if (plat.isValid())
		{
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId))
			{
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				login(plat.getName(), userId, null);
				onComplete(plat, Platform.ACTION_AUTHORIZING, null);
				return;
			}
		}
		// Otherwise this object is registered as the listener and the user profile is requested.
		// The result arrives later in onComplete, onError or onCancel.
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * Posts only MSG_LOGIN with the platform name, which handleMessage formats into the "logining"
	 * text.
	 */
	private void login(String plat, String userId, HashMap<String, Object> userInfo)
	{
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res)
	{
		// The completion toast appears only for a fresh profile request. The fields below are read
		// from the platform's store on both paths.
		if (action == Platform.ACTION_USER_INFOR)
		{
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platform.getName(), platform.getDb().getUserId(), res);
		}
		weChartAccessToken = platform.getDb().getToken();
		weChartName = platform.getDb().getUserName();
		weChartopenid = platform.getDb().get("openid");
		weChartUnionId = platform.getDb().get("unionid");
		weChartUrl = platform.getDb().getUserIcon();
		// 性别，m是男，f是女
		weChartSex = platform.getDb().getUserGender();
		System.out.println("weChartName:"
				+ weChartName + "weChartopenid:" + weChartopenid + "weChartUrl:"
				+ weChartUrl + "weChartSex:" + weChartSex + "weChartUnionId:"
				+ weChartUnionId);
		// In register mode, removeAccount(true) clears the stored authorization after the
		// hand-off, so the next attempt goes through the WeChat flow again rather than the isValid
		// shortcut.
		if (getWechart_op_type() == TYPE_WECHART_REGISTER)
		{
			Intent intent = new Intent(context, RegisterPhoneActivity.class);
			intent.putExtra("register_type",
					getString(R.string.str_wechart_register));
			intent.putExtra("weChartAccessToken", weChartAccessToken);
			intent.putExtra("weChartName", weChartName);
			intent.putExtra("weChartopenid", weChartopenid);
			intent.putExtra("weChartUrl", weChartUrl);
			intent.putExtra("weChartSex", weChartSex);
			intent.putExtra("weChartUnionId", weChartUnionId);
			startActivity(intent);
			wechat.removeAccount(true);
		} else if (getWechart_op_type() == TYPE_WECHART_LOGIN)
		{
			// In login mode the request is posted through myHandler, so weChartLogin runs on the
			// looper the handler was created on rather than inside the SDK callback.
			Message message = new Message();
			message.what = TYPE_WECHART_LOGIN;
			myHandler.sendMessage(message);
		}

	}

	public void onError(Platform platform, int action, Throwable t)
	{
		if (action == Platform.ACTION_USER_INFOR)
		{
			// A profile error shows the prompt to install WeChat; cancels and errors on other
			// actions show no toast.
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	public void onCancel(Platform platform, int action)
	{
		if (action == Platform.ACTION_USER_INFOR)
		{
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/** 执行微信授权登录回调 **/
	public boolean handleMessage(Message msg)
	{
		// Receives the UIHandler messages; it shows toasts only and always returns false.
		switch (msg.what)
		{
		case MSG_USERID_FOUND:
		{
			Toast.makeText(context, R.string.userid_found, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_LOGIN:
		{
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			System.out.println("---------------");
		}
			break;
		case MSG_AUTH_CANCEL:
		{
			Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
			System.out.println("-------MSG_AUTH_CANCEL--------");
		}
			break;
		case MSG_AUTH_ERROR:
		{
			Toast.makeText(context, R.string.string_wechat_please_install_wechat,
					Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE:
		{
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			System.out.println("--------MSG_AUTH_COMPLETE-------");
		}
			break;
		}
		return false;
	}

	protected void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * 描述：获取微信登录参数
	 * 
	 * @param openid
	 * @return
	 */
	private RequestParams getParams(String openid)
	{
		RequestParams params = new RequestParams();
		// The server identifies the user by open_id and union_id and receives the platform name
		// and app version.
		params.add("op", "weixin_login");
		params.add("open_id", openid);
		params.add("system_info", "android");
		params.add("system_version", AppUtils.getVerName(this));
		params.add("union_id", weChartUnionId);
		return params;
	}

	/**
	 * 描述：微信登录
	 * 
	 * @param accessToken
	 * @param name
	 * @param openid
	 * @param sex
	 * @param imgUrl
	 */
	private void weChartLogin(String accessToken, String name, String openid,
			String sex, String imgUrl)
	{
		asyncHttpClient
				.post(Constants.SERVER + "/user.php", getParams(openid),
						new AsyncHttpResponseHandler()
						{

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error)
							{
								ToastUtils.showMsg(getApplicationContext(),
										R.string.netWorkError);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody)
							{
								String context = new String(responseBody);
								System.out.println(context);
								try
								{
									JSONObject jsonObject = new JSONObject(context);
									int code = jsonObject.optInt("code");
									// Code 1 stores the user, opens MainActivity and finishes.
									// Code 2 sends the user to phone registration with the WeChat
									// fields. Code 99 reports a parameter error.
									if (code == 1)
									{
										UserInfo userInfo = getUserInfoBean(jsonObject
												.getJSONObject("data").toString());
										saveUserInfo(userInfo);
										Intent intent = new Intent(
												WeCharBasetActivity.this.context,
												MainActivity.class);
										startActivity(intent);
										finish();
										ToastUtils.showMsg(
												WeCharBasetActivity.this.context,
												R.string.loginSuccess);
									} else if (code == 2)
									{
										gotoPhoneRegister();
									} else if (code == 99)
									{
										ToastUtils.showMsg(
												WeCharBasetActivity.this.context,
												R.string.paramError);
									} else
									{
										ToastUtils.showMsg(
												WeCharBasetActivity.this.context,
												R.string.error);
									}
									// After any parsed response the stored authorization is
									// cleared. A network failure or a JSON error leaves it in
									// place.
									wechat.removeAccount(true);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						});
	}

	public void saveUserInfo(UserInfo userInfo)
	{
		// The user row is written first. Then an ApplicationInfo row marks the login and records
		// the user id.
		dbHelper.addto_UserInfoTable_forOne(userInfo);
		ApplicationInfo applicationInfo = new ApplicationInfo();
		applicationInfo.setId(null);
		applicationInfo.setUserIsLogin(true);
		applicationInfo.setUserId(userInfo.getUserId());
		dbHelper.addto_ApplicationInfo_forOne(applicationInfo);
	}

	public void gotoPhoneRegister()
	{
		// Carries the same extras as the register branch of onComplete; the key names must match
		// what RegisterPhoneActivity reads.
		Intent intent = new Intent(context, RegisterPhoneActivity.class);
		intent.putExtra("register_type", getString(R.string.str_wechart_register));
		intent.putExtra("weChartAccessToken", weChartAccessToken);
		intent.putExtra("weChartName", weChartName);
		intent.putExtra("weChartopenid", weChartopenid);
		intent.putExtra("weChartUrl", weChartUrl);
		intent.putExtra("weChartSex", weChartSex);
		intent.putExtra("weChartUnionId", weChartUnionId);
		startActivity(intent);
	}

	/**
	 * Read after each authorization to choose between registration and login.
	 */
	abstract int getWechart_op_type();
}
