/*
 * Login screen that checks a phone number and password, posts them to the server, and on success
 * stores the returned user and opens MainActivity_. A WeChart login is started through the base
 * class, and getWechart_op_type tells it that this screen's operation is a login. initView
 * registers the activity with EventBus so that onEventMainThread can close the screen when a
 * "login_success" notice arrives. onDestroy undoes that registration.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bean.EventBusNotice;
import com.example.database.ApplicationInfo;
import com.example.database.DBHelper;
import com.example.database.UserInfo;
import com.example.utils.CheckMobileAndEmailUtils;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
@NoTitle
public class LoginActivity extends WeChartActivity {

	@ViewById(R.id.actionbar_iv_rightBtn)
	ImageView iv_rightBtn;
	@ViewById(R.id.actionbar_tv_title)
	TextView tv_actionbarTitle;
	
	@ViewById
	ImageView actionbar_iv_back;
	@ViewById
	LinearLayout actionbar_ll_back;
	
	@ViewById
	TextView login_tv_loginWithWechart;
	
	/**
	 * This binds the same view id as login_tv_loginWithWechart, so both fields refer to one
	 * TextView.
	 */
	@ViewById(R.id.login_tv_loginWithWechart)
	TextView tv_quickLogin;
	@ViewById(R.id.login_tv_forgetPwd)
	TextView tv_forgotPwd;
	@ViewById(R.id.login_btn_login)
	Button btn_login;
	@ViewById(R.id.login_ed_inputPhoneNumber)
	EditText ed_inputPhone;
	@ViewById(R.id.login_ed_inputPwd)
	EditText ed_iputPwd;
	

	/**
	 * Assigned in initView; saveUserInfo depends on it, and that only runs after a successful
	 * login response, long after the views are bound.
	 */
	private DBHelper dbHelper;
	
	
	@AfterViews
	public void initView(){
		super.setContext(this);
		EventBus.getDefault().register(this);
		dbHelper = DBHelper.getInstance(getApplicationContext());
		iv_rightBtn.setVisibility(View.GONE);
		tv_actionbarTitle.setText("登陆");
		
		ed_inputPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			@SuppressLint("NewApi")
			@TargetApi(16)
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			    // Only the phone field drives the button style, and the password is ignored. The
			    // button stays clickable either way, because the real checks happen in
			    // login_btn_login.
			    if (s.length() == 0) {
			    	btn_login.setBackground(getResources().getDrawable(R.drawable.widget_nofoucs_shape));
			    }else{
			    	btn_login.setBackground(getResources().getDrawable(R.drawable.widget_select_shape));
			    }
				}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
	}
	
	
	
	@Click
	public void login_tv_loginWithWechart(){
		super.loginWithWeChart();
	}
	
	/**
	 * Reports TYPE_WECHART_LOGIN as this screen's operation type for the WeChart flow that
	 * login_tv_loginWithWechart starts.
	 */
	@Override
	int getWechart_op_type() {

		return TYPE_WECHART_LOGIN;
	}
	
	@Click
	public void login_btn_login(){
		String phoneNumber = ed_inputPhone.getText().toString();
		String pwd = ed_iputPwd.getText().toString();
		// The blank check comes first, so empty input gets the blank-field message rather than the
		// invalid-phone one.
		if (StringUtil.isBlank(phoneNumber)||StringUtil.isBlank(pwd)) {
			
			ToastUtils.showMsg(LoginActivity.this, getString(R.string.phoneorPwdisBank));
			return;
			
		}
		// An invalid number only shows a toast; no request is built or sent.
		if (!CheckMobileAndEmailUtils.isMobileNO(phoneNumber)) {
			
			ToastUtils.showMsg(LoginActivity.this, getString(R.string.phoneisInVaild));
			
		}else {
			RequestParams params = getParams(phoneNumber,pwd);
			Login(params);
		}
		
	}
	

	public void  Login(RequestParams params){
		
		AsyncHttpClient httpClient = new AsyncHttpClient();
		
		// With null params nothing is posted and no progress dialog appears.
		if(params!=null){
			String url = "https://api.service.example/user.php";
			httpClient.post(url, params, new AsyncHttpResponseHandler(){
				
				
				@Override
				public void onStart() {
					super.onStart();
					showProgressDialog("正在登陆...");

				}
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					hideProgressDialog();
					String context =    new String(arg2);
					System.out.println(context);
					try {
						JSONObject root= new JSONObject(context);
						// optInt yields 0 when "code" is missing or not numeric. For example, a
						// reply of {"msg":"x"} gives 0 and falls through to the generic error
						// toast.
						int result = root.optInt("code");
						
						if (result == 1) {
							// getJSONObject throws if "data" is absent. The catch below then only
							// prints the trace: the dialog is already hidden, and the user sees no
							// toast.
							UserInfo userInfo =  getUserInfoBean(  root.getJSONObject("data").toString() );
							saveUserInfo(userInfo);
							ToastUtils.showMsg(LoginActivity.this.getApplicationContext(), R.string.loginSuccess);
  
							Intent intent = new Intent(LoginActivity.this, MainActivity_.class);
							startActivity(intent);
							// Finishing removes the login screen from the back stack, so Back from
							// MainActivity_ does not return here.
							finish();
						} else if(result==2){
							ToastUtils.showMsg(LoginActivity.this.getApplicationContext(), R.string.noPhoneNumber);
						}else{
							
							ToastUtils.showMsg(LoginActivity.this.getApplicationContext(), R.string.error);
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}

				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
					// The dialog is hidden on both success and failure, so it never outlives the
					// request.
					hideProgressDialog();
					ToastUtils.showMsg(LoginActivity.this.getApplicationContext(),R.string.netWorkError);
				}
			});
			
		}
	}
	
	
	/**
	 * Builds the form fields posted by Login: the fixed "op" of "login", the user's input, and
	 * fixed client details.
	 */
	public RequestParams getParams(String phoneNumber,String pwd){
		RequestParams params = new RequestParams();
		
		params.add("op", "login");
		params.add("telphone", phoneNumber);
		params.add("password", pwd);
		params.add("system_info", "android");
		params.add("system_version", "1.0");
		
		return params;
	}
	
	@Click
	public void login_tv_forgetPwd(){
		Intent intent = new Intent(LoginActivity.this, ForgotPwdActivity_.class);
		startActivity(intent);
		
	}
	
	@Click
	public void actionbar_ll_back(){
		finish();
	}
	
	
	
	
	
	
	/**
	 * Stores the user row first. It then saves an ApplicationInfo marking the user as logged in
	 * with that user's id, and finally passes id, name and avatar to save_id_nick_img.
	 */
	@Override
	public void saveUserInfo(UserInfo userInfo) {
		dbHelper.addto_UserInfoTable_forOne(userInfo);
		ApplicationInfo applicationInfo = new ApplicationInfo(null);
		applicationInfo .setUserIsLogin(true);
		applicationInfo.setUserId(userInfo.getUserId());
		dbHelper.addto_ApplicationInfo_forOne(applicationInfo);
		
		save_id_nick_img(userInfo.getUserId(), userInfo.getName(), userInfo.getAvatar());
		
		
		
		
		
	}
	/**
	 *	接收到消息
	 * @param eventBusNotice
	 */
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		// Any notice type other than "login_success" is ignored.
		if (eventBusNotice.getNoticeType().equals("login_success")) {
			finish();  
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the register call in initView; without it, EventBus would keep
		// delivering notices to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

}
