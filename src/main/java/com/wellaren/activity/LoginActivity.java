/*
 * Logs a user in with a phone number and password, or hands off to the WeChat login in the base
 * activity, then stores the returned profile locally and opens the main screen. The phone path
 * validates the input, builds the "login" parameters, posts them, and on code 1 saves the user and
 * finishes; the progress dialog shown when the request starts is hidden in both callbacks. The
 * screen also closes when a LOGIN_SUCCESS event arrives, and getWechart_op_type tells the base
 * class that the WeChat flow started here is a login.
 */
package com.wellaren.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.database.ApplicationInfo;
import com.wellaren.database.UserInfo;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.AppUtils;
import com.wellaren.utils.CheckMobileAndEmailUtils;
import com.wellaren.utils.StringUtil;
import com.wellaren.utils.ToastUtils;
import com.jalmetec.wellaren.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

public class LoginActivity extends WeCharBasetActivity implements View.OnClickListener{

	private EditText mLogin_ed_inputPhoneNumber;
	private EditText mLogin_ed_inputPwd;
	private Button mLogin_btn_login;
	private TextView mLogin_tv_loginWithWechart;
	private TextView mLogin_tv_forgetPwd;
	@Override
	int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	boolean hasEventBus() {
		return true;
	}

	@Override
	void initView() {
		super.initView();
		bindViews();
		initView2();
	}
	
	public void initView2() {
		// Gives the base WeChat activity this activity as its context before any WeChat login can
		// be started.
		super.setContext(this);
		setActionBar_Title(R.string.string_login_actionbarTitle);
		mLogin_ed_inputPhoneNumber.addTextChangedListener(new TextWatcher() {
			@SuppressLint("NewApi")
			@TargetApi(16)
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the phone field sets the button style; an empty password still leaves the
				// button looking active.
				if(s.length()==0){
					mLogin_btn_login.setBackground(getResources().getDrawable(R.drawable.widget_nofoucs_shape));
				}
				else{
					mLogin_btn_login.setBackground(getResources().getDrawable(R.drawable.widget_select_shape));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void bindViews() {
		mLogin_ed_inputPhoneNumber = (EditText)findViewById(R.id.login_ed_inputPhoneNumber);
		mLogin_ed_inputPwd = (EditText)findViewById(R.id.login_ed_inputPwd);
		mLogin_btn_login = (Button)findViewById(R.id.login_btn_login);
		mLogin_tv_loginWithWechart = (TextView)findViewById(R.id.login_tv_loginWithWechart);
		mLogin_tv_forgetPwd = (TextView)findViewById(R.id.login_tv_forgetPwd);
		mLogin_tv_loginWithWechart.setOnClickListener(this);
		mLogin_btn_login.setOnClickListener(this);
		mLogin_tv_forgetPwd.setOnClickListener(this);
	}
	/**
	 * 微信登录
	 */
	public void mLogin_tv_loginWithWechart(){
		super.loginWithWeChart();
	}
	/**
	 * 登录
	 */
	public void login_btn_login(){
		String phoneNumber=mLogin_ed_inputPhoneNumber.getText().toString();
		String pwd=mLogin_ed_inputPwd.getText().toString();
		// The blank checks run first, then the mobile-number format check, so a blank number
		// reports the blank message rather than the invalid-format one.
		if(StringUtil.isBlank(phoneNumber)||StringUtil.isBlank(pwd)){
			ToastUtils.showMsg(this, getString(R.string.phoneorPwdisBank));
		}else{
			if(!CheckMobileAndEmailUtils.isMobileNO(phoneNumber)){
				ToastUtils.showMsg(this, getString(R.string.phoneisInVaild));
			}
			else{
				Login(getParams(phoneNumber, pwd));
			}
		}
	}
	/**
	 * 登录请求
	 * @param params
	 */
	public void Login(RequestParams params){
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		if(params==null) return ;
		// onStart shows the dialog when the request begins, and each outcome hides it first, so it
		// never stays open whatever the response.
		asyncHttpClient.post(Constants.SERVER + "/user.php", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				hideProgressDialog();
				ToastUtils.showMsg(getApplicationContext(), R.string.netWorkError );
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				hideProgressDialog();
				String context=new String(responseBody);
				System.out.println(context);
				try {
					JSONObject jsonObject=new JSONObject(context);
					// A missing or non-numeric code reads as 0 and gets the generic error; 2 means
					// the number is not registered.
					int code=jsonObject.optInt("code");
					if(code==1){
						// getJSONObject throws if "data" is absent; the catch only prints it and
						// the user sees no message.
						UserInfo userInfo = getUserInfoBean(jsonObject.getJSONObject("data").toString());
						saveUserInfo(userInfo);
						ToastUtils.showMsg(getApplicationContext(), R.string.loginSuccess);
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}else if(code==2){
						ToastUtils.showMsg(getApplicationContext(), R.string.noPhoneNumber);
					}else{
						ToastUtils.showMsg(getApplicationContext(), R.string.error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(getString(R.string.string_logining));
			}			
		});
	}
	/**
	 * 登录参数
	 * @param phoneNumber
	 * @param pwd
	 * @return
	 */
	public RequestParams getParams(String phoneNumber,String pwd){
		RequestParams params = new RequestParams();
		params.add("op", "login");
		params.add("telphone", phoneNumber);
		params.add("password", pwd);
		params.add("system_info","android");
		params.add("system_version",AppUtils.getVerName(this));
		return params;
	}
	
	/**
	 * 忘记密码
	 */
	public void login_tv_forgetPwd(){
		Intent intent = new Intent(this, ForgotPwdActivity.class);
		startActivity(intent);
	}
	@Override
	public void saveUserInfo(UserInfo userInfo) {
		dbHelper.addto_UserInfoTable_forOne(userInfo);
		ApplicationInfo applicationInfo = new ApplicationInfo(null);
		applicationInfo.setUserIsLogin(true);
		applicationInfo.setUserId(userInfo.getUserId());
		dbHelper.addto_ApplicationInfo_forOne(applicationInfo);
		// Besides the two table rows, the id, name and avatar are also passed to save_id_nick_img.
		save_id_nick_img(userInfo.getUserId(), userInfo.getName(), userInfo.getAvatar());
	}
	
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		// A LOGIN_SUCCESS event from elsewhere, such as a finished WeChat login, closes this
		// screen.
		if(eventBusNotice.getNoticeCode()==EventBusNotice.LOGIN_SUCCESS){
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_tv_forgetPwd:
			login_tv_forgetPwd();
			break;
		case R.id.login_btn_login:
			login_btn_login();
			break;
		case R.id.login_tv_loginWithWechart:
			mLogin_tv_loginWithWechart();
			break;
		default:
			break;
		}
	}

	/**
	 * 0 ：登录
	 */
	@Override
	int getWechart_op_type() {
		// Tells the base class that WeChat authorisation started from this screen is a login.
		return TYPE_WECHART_LOGIN;
	}

	
	
}
