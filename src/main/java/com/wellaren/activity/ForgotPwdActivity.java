/*
 * Resets a forgotten password in two steps driven by the two buttons through onClick. The code
 * button checks the phone number, posts op "forgetsms" to the server's user.php and locks itself
 * for a 60-second countdown, which ends early if the server replies with any code other than 1.
 * The submit button copies the three inputs into fields through checkInfoComplete, then posts op
 * "updateforgetpw" and closes the screen when the reply code is 1. A LOGOUT notice from the event
 * bus also closes the screen.
 */
package com.wellaren.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.StringUtil;
import com.wellaren.utils.ToastUtils;
import com.jalmetec.wellaren.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

/**
 * 忘记密码
 */
public class ForgotPwdActivity extends BaseActionBarActivity implements View.OnClickListener{
	private EditText mForgotPWD_ed_inputPhoneNumber;
	private EditText mForgotPWD_ed_yzm;
	private Button mForgotPWD_btn_yzm;
	private EditText mForgotPWD_ed_inputPwd;
	private Button mForgotPWD_btn_modify;
	String phoneNumber;
	String yzm ;
	String pwd;
	CountDownTimer downTimer;

	/**
	 * Needs the layout from getLayoutId to be in place already, since every lookup reads from it;
	 * the activity itself handles clicks on both buttons.
	 */
	private void bindViews() {
		mForgotPWD_ed_inputPhoneNumber = (EditText) findViewById(R.id.forgotPWD_ed_inputPhoneNumber);
		mForgotPWD_ed_yzm = (EditText) findViewById(R.id.forgotPWD_ed_yzm);
		mForgotPWD_btn_yzm = (Button) findViewById(R.id.forgotPWD_btn_yzm);
		mForgotPWD_ed_inputPwd = (EditText) findViewById(R.id.forgotPWD_ed_inputPwd);
		mForgotPWD_btn_modify = (Button) findViewById(R.id.forgotPWD_btn_modify);
		
		mForgotPWD_btn_modify.setOnClickListener(this);
		mForgotPWD_btn_yzm.setOnClickListener(this);
	}
	
	
	/**
	 * Binding has to come before setView, because setView attaches a watcher to the phone field
	 * and would otherwise use a null reference.
	 */
	@Override
	void initView() {
		super.initView();
		bindViews();
		setView();
	}


	public void setView() {
		setActionBar_Title(R.string.str_modify_pwd);
		// Only the submit button's background follows whether the phone field is empty; the button
		// stays clickable either way, and the real checks happen in checkInfoComplete.
		mForgotPWD_ed_inputPhoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			@SuppressLint("NewApi")
			@TargetApi(16)
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()==0){
					mForgotPWD_btn_modify.setBackground(getResources().getDrawable(R.drawable.widget_nofoucs_shape));
				}else{
					mForgotPWD_btn_modify.setBackground(getResources().getDrawable(R.drawable.widget_select_shape));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	


	//获取手机验证码
	public void forgotPWD_btn_yzm(){
		// This local shadows the phoneNumber field, so the field is not touched here.
		String phoneNumber = mForgotPWD_ed_inputPhoneNumber.getText().toString();
		if(StringUtil.isBlank(phoneNumber)||!StringUtil.isPhoneNumber(phoneNumber)){
			ToastUtils.showMsg(getApplicationContext(),R.string.phoneisInVaild);
			return ;
		}
		
		// The request goes out before the button is locked, and the countdown starts at once
		// without waiting for the server's reply.
		sendSMScode(phoneNumber);
		mForgotPWD_btn_yzm.setBackgroundResource(R.drawable.widget_nofoucs_shape);
		
		//设置禁止连续发送验证码
		mForgotPWD_btn_yzm.setEnabled(false);
		// Runs 60 000 ms in ticks of 1000 ms; integer division drops the remainder, so 45 300 ms
		// left shows as 45 in front of the suffix string.
		downTimer = new CountDownTimer(60 * 1000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				mForgotPWD_btn_yzm.setText(millisUntilFinished/1000+getString(R.string.string_chat_after_60s_toSend));
			}
			
			@SuppressLint("NewApi")
			@Override
			public void onFinish() {
				timerFinish();
			}
		}.start();
	}
	
	@SuppressLint("NewApi")
	public void timerFinish(){
		mForgotPWD_btn_yzm.setText(R.string.string_chat_send_yzm);
		mForgotPWD_btn_yzm.setEnabled(true);
		mForgotPWD_btn_yzm.setBackground(getResources().getDrawable((R.drawable.widget_select_shape)));
	}
	
	//提交修改
	public void forgotPWD_btn_modify(){
		try2ModfiyPwd();
	}
	
	
	private void sendSMScode(String phoneNumber) {
		RequestParams params = new RequestParams();
		params.add("op", "forgetsms");
		params.add("telphone", phoneNumber);
		
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The body is read as JSON, where code 1 means sent and any other code comes with a msg to
		// show.
		client.post(Constants.SERVER + "/user.php", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.optInt("code");
					if(code == 1){
						//成功
						ToastUtils.showMsg(ForgotPwdActivity.this, R.string.string_forgotPwd_sendPZW_success);
					}else{
						//失败
						String msg = jsonObject.optString("msg");
						Toast.makeText(ForgotPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
						// The timer is cancelled first so later ticks cannot overwrite the label,
						// and then the button is unlocked so the user can retry right away.
						downTimer.cancel();
						timerFinish();
					}
					
				} catch (JSONException e) {
					// A body that is not JSON is only logged, and the countdown keeps running.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network failure only shows a toast; the countdown is not stopped, so the
				// button stays locked until it ends.
				ToastUtils.showMsg(ForgotPwdActivity.this, R.string.netWorkError);
			}
		});
	}
	

	/**
	 * The code and password sent here come from the fields that checkInfoComplete has just filled,
	 * so it must run first.
	 */
	private void try2ModfiyPwd() {
		boolean canSubmit = checkInfoComplete();
		if(canSubmit){
			//提交
			RequestParams params = new RequestParams();
			params.add("op", "updateforgetpw");
			params.add("code", yzm);
			params.add("newpw", pwd);
			params.add("telphone", mForgotPWD_ed_inputPhoneNumber.getText().toString());
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(Constants.SERVER + "/user.php", params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String result = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.optInt("code");
						// Only code 1 closes the screen; any other code shows the server's msg and
						// keeps the inputs so they can be fixed.
						if(code == 1){
							ToastUtils.showMsg(ForgotPwdActivity.this, R.string.string_changepwd_change_success);
							//成功
							finish();
						}else{
							//失败
							Toast.makeText(ForgotPwdActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ToastUtils.showMsg(ForgotPwdActivity.this, R.string.netWorkError);
					
				}
			});
		}
	}

	/**
	 * Checks the inputs in order and stops at the first failure, showing one toast for it. For
	 * example, a valid phone, code "1234" and password "abc12" (5 characters) reach the length
	 * check and return false.
	 */
	private boolean checkInfoComplete() {
		boolean canSumbit = false;
		 phoneNumber = mForgotPWD_ed_inputPhoneNumber.getText().toString();
		 yzm = mForgotPWD_ed_yzm.getText().toString();
		 pwd = mForgotPWD_ed_inputPwd.getText().toString();
		if(!StringUtil.isPhoneNumber(phoneNumber)){
			ToastUtils.showMsg(this, R.string.string_forgotPwd_phoneNumber_isValied);
		}else if(StringUtil.isBlank(yzm)){
			ToastUtils.showMsg(this, R.string.string_forgotPwd_input_yzm);
		    }else if(StringUtil.isBlank(pwd)){
		    	ToastUtils.showMsg(this, R.string.string_forgotPwd_pwd);
		    	}else if(pwd.length()<6){
		    		ToastUtils.showMsg(this, R.string.string_forgotPwd_pwd_atleast_6);
		    	       }else{
		    	           canSumbit = true;
		    	       }
		return canSumbit;
	}

	
	/**
	 * Notices other than LOGOUT are ignored.
	 */
	public void onEventMainThread(EventBusNotice eventBusNotice){
		if(eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT){
			finish();//本页面订阅了事件
		}
	}
	
	@Override
	int getLayoutId() {
		return R.layout.activity_forgot_passwd;
	}
	
	@Override
	boolean hasEventBus() {
		return true;
	}
	@Override
	public void onClick(View v) {
		// Any other view id does nothing.
		switch(v.getId()){
		case R.id.forgotPWD_btn_yzm:
			forgotPWD_btn_yzm();
			break;
		case R.id.forgotPWD_btn_modify:
			forgotPWD_btn_modify();
			break;
		}
	}

}
