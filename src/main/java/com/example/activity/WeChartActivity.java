/*
 * Drives WeChat sign-in through ShareSDK, then either hands the WeChat profile to the phone
 * registration screen or logs in against the server, as chosen by the subclass's
 * getWechart_op_type. Subclasses must let onCreate run and call setContext before
 * loginWithWeChart, because onCreate creates the Wechat platform and myHandler, and the toasts and
 * intents use the context field. authorize either reuses a stored authorization or starts
 * showUser, and both paths end in onComplete. onComplete copies the token, name, openid, unionid,
 * icon and gender from the platform store into fields. In login mode it posts message 0 to
 * myHandler, which calls weChartLogin to post the openid to the server, while status codes go
 * through UIHandler to handleMessage, which only shows toasts.
 */
package com.example.activity;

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

import com.example.database.ApplicationInfo;
import com.example.database.DBHelper;
import com.example.database.UserInfo;
import com.example.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.jalmetec.wellaren.R;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录基类
 * 
 */
public abstract class WeChartActivity extends BaseActivity implements
		Handler.Callback, PlatformActionListener {
	/**
	 * Message codes posted through UIHandler and handled by handleMessage; they are separate from
	 * the code 0 that myHandler reads.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	/**
	 * Filled by onComplete from the platform store and read later by weChartLogin, getParams and
	 * both register paths, so they hold whatever the last completed authorization stored.
	 */
	private String weChartAccessToken;// 微信授权码
	private String weChartName;// 用户名
	private String weChartSex;// 性别
	private String weChartopenid;// -足以识别该用户的信息
	private String weChartUrl;// 头像url
	private String weChartUnionId;// 微信唯一的用户标识

	private Wechat wechat;

	/**
	 * Values getWechart_op_type must return; any other value makes onComplete stop after reading
	 * the profile, with no registration screen and no server login.
	 */
	public static final int TYPE_WECHART_LOGIN = 0;
	public static final int TYPE_WECHART_REGISTER = 1;

	/**
	 * Read on every onComplete to pick registration or login.
	 */
	abstract int getWechart_op_type();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取dbhelper
		dbHelper = DBHelper.getInstance(getApplicationContext());

		wechat = new Wechat(this);
		// Created here, on the main thread, so message 0 posted from onComplete runs weChartLogin
		// on that thread whichever thread the callback arrived on.
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					weChartLogin(weChartAccessToken, weChartName,
							weChartopenid, weChartSex, weChartUrl);
					break;

				default:
					break;

				}

				super.handleMessage(msg);
			}

		};
	}

	protected void loginWithWeChart() {
		authorize(wechat);
	}

	/**
	 * If the platform already holds a valid authorization with a non-empty user id, it skips
	 * showUser and calls onComplete directly with ACTION_AUTHORIZING and res null; that skips the
	 * completion toast but still reads the stored profile and dispatches by mode.
	 */
	private void authorize(Platform plat) {
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				login(plat.getName(), userId, null);
				onComplete(plat, Platform.ACTION_AUTHORIZING, null);
				return;
			}
		}
		// Otherwise it registers this as listener before showUser, so the result arrives in
		// onComplete, onError or onCancel with ACTION_USER_INFOR.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * Posts MSG_LOGIN carrying the platform name in msg.obj, which handleMessage formats into the
	 * logining toast.
	 */
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only a fresh user-info fetch shows the completion toast; the shortcut from authorize
		// passes ACTION_AUTHORIZING instead.
		if (action == Platform.ACTION_USER_INFOR) {// 授权成功
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);

			login(platform.getName(), platform.getDb().getUserId(), res);
		}
		// Read from the platform store rather than from res, which is why the authorize shortcut
		// with res null still yields a profile.
		weChartAccessToken = platform.getDb().getToken();
		weChartName = platform.getDb().getUserName();
		weChartopenid = platform.getDb().get("openid");
		weChartUnionId = platform.getDb().get("unionid");
		weChartUrl = platform.getDb().getUserIcon();
		weChartSex = platform.getDb().getUserGender();
		System.out.println("weChartName:" + weChartName + "weChartopenid:"
				+ weChartopenid + "weChartUrl:" + weChartUrl + "weChartSex:"
				+ weChartSex+"weChartUnionId:"+weChartUnionId);
		// Register mode opens the phone registration screen with the profile, then removes the
		// stored WeChat account, so the next authorize finds no valid account and fetches the user
		// again.
		if (getWechart_op_type()==TYPE_WECHART_REGISTER) {// 微信注册 0--login,1--register
			Intent intent = new Intent(context, RegisterPhoneActivity_.class);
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
		} else if (getWechart_op_type()==TYPE_WECHART_LOGIN) {// 微信登陆，登陆完成
			Message message = new Message();
			message.what = 0;
			myHandler.sendMessage(message);
		}

	}

	/**
	 * A failed user-info fetch is always shown as the install-WeChat toast in handleMessage; other
	 * actions only print the stack trace.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}

	}

	/**
	 * Handles the UIHandler codes by showing toasts only, and returns false for every code.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(context, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_LOGIN: {
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			System.out.println("---------------");
		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(context, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
			System.out.println("-------MSG_AUTH_CANCEL--------");
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(context, "请先安装微信!", Toast.LENGTH_SHORT).show();

		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
			System.out.println("--------MSG_AUTH_COMPLETE-------");
		}
			break;
		}

		return false;
	}

	/**
	 * Must be called before any toast or intent here, since those use this field and it stays null
	 * otherwise.
	 */
	protected void setContext(Context context) {
		this.context = context;
	}

	protected Context context;

	/**
	 * Builds the weixin_login form from the openid argument, the unionid field set in onComplete
	 * and fixed system fields.
	 */
	private RequestParams getParams(String openid) {
		RequestParams params = new RequestParams();
		params.add("op", "weixin_login");
		params.add("open_id", openid);
		params.add("system_info", "android");
		params.add("system_version", "1.0");
		params.add("union_id", weChartUnionId);
		return params;
	}

	AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	private DBHelper dbHelper;

	Handler myHandler;

	// 微信登陆
	private void weChartLogin(String accessToken, String name, String openid,
			String sex, String imgUrl) {
		// Posts asynchronously; the handler below reacts to the numeric code field of the JSON
		// body.
		asyncHttpClient.post("https://api.rental.example/user.php",
				getParams(openid), new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.showMsg(getApplicationContext(),
								R.string.netWorkError);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// This local shadows the context field, which is why the branches below
						// use WeChartActivity.this.context.
						String context = new String(responseBody);
						System.out.println(context);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(context);
							// optInt yields 0 when code is missing or not a number, which falls
							// into the generic error toast.
							int code = jsonObject.optInt("code");
							if (code == 1) {// 微信登录成功

								// 把userinfo存入数据库
								UserInfo userInfo = getUserInfoBean(jsonObject
										.getJSONObject("data").toString());
								saveUserInfo(userInfo);
								// 启动主界面
								Intent i = new Intent(WeChartActivity.this.context,
										MainActivity_.class);
								startActivity(i);
								finish();
								ToastUtils.showMsg(WeChartActivity.this.context,
										R.string.loginSuccess);

							} else if (code == 2) {// 微信未注册

								gotoPhoneRegister();

							} else if (code == 99) {
								ToastUtils.showMsg(WeChartActivity.this.context,
										R.string.paramError);
							} else {
								ToastUtils.showMsg(WeChartActivity.this.context, R.string.error);
							}
							// Runs after every parsed response so the next login authorizes
							// afresh; a body that is not JSON goes to the catch and skips it.
							wechat.removeAccount(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	// 保存关键用户信息到db-userinfo，application var
	public void saveUserInfo(UserInfo userInfo) {
		// Writes the user row, then an ApplicationInfo row marking that user id as logged in, both
		// through the DBHelper instance fetched in onCreate.
		dbHelper.addto_UserInfoTable_forOne(userInfo);
		ApplicationInfo applicationInfo = new ApplicationInfo();
		applicationInfo.setId(null);
		applicationInfo.setUserIsLogin(true);
		applicationInfo.setUserId(userInfo.getUserId());
		dbHelper.addto_ApplicationInfo_forOne(applicationInfo);

	}

	// 携带微信帐户信息去注册
	public void gotoPhoneRegister() {
		// Same six extras as the register branch of onComplete, used when the server answers code
		// 2 for a WeChat account it does not know.
		Intent intent = new Intent(context, RegisterPhoneActivity_.class);
		intent.putExtra("register_type",
				getString(R.string.str_wechart_register));
		intent.putExtra("weChartAccessToken", weChartAccessToken);
		intent.putExtra("weChartName", weChartName);
		intent.putExtra("weChartopenid", weChartopenid);
		intent.putExtra("weChartUrl", weChartUrl);
		intent.putExtra("weChartSex", weChartSex);
		intent.putExtra("weChartUnionId", weChartUnionId);
		startActivity(intent);
	}

}
