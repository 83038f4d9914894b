/*
 * Handles the phone-number step of sign-up. The user requests an SMS code, which starts a
 * 60-second lockout on the send button. The user then submits phone, code and password, which are
 * checked locally and then by the server. If the server accepts the code, the phone number and
 * password are forwarded to InputUserInfo_, along with any WeChat profile extras when the flow
 * began from WeChat. The screen does not finish itself after forwarding; it closes when EventBus
 * delivers "login_success".
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bean.EventBusNotice;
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

@EActivity(R.layout.activity_phone_register)
@NoTitle
public class RegisterPhoneActivity extends BaseActivity{
	
	@ViewById Button register_phone_btn_next;
	@ViewById(R.id.register_phone_ed_phone) EditText register_phone_ed_phone;
	@ViewById(R.id.register_phone_ed_yzm) EditText register_phone_ed_yzm;
	@ViewById(R.id.register_phone_ed_pwd) EditText register_phone_ed_pwd;
	@ViewById(R.id.register_phone_btn_yzm) Button register_phone_btn_yzm;
	@ViewById(R.id.register_iv_pwdVisible) ImageView register_iv_pwdVisible;
	
	@ViewById ImageView actionbar_iv_back;
	@ViewById LinearLayout actionbar_ll_back;
	@ViewById TextView actionbar_tv_title;
	@ViewById ImageView actionbar_iv_rightBtn;
	
	/**
	 * Tracks whether the password is shown in plain text; it starts hidden and is flipped on each
	 * eye-icon click.
	 */
	boolean isVisible=false;
	AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
	/**
	 * Holds the running resend countdown so that sendSMScode can cancel it when the server refuses
	 * to send.
	 */
	CountDownTimer downTimer;
	
	/**
	 * These WeChat profile fields are only filled in the WeChat flow; in the phone flow they stay
	 * null and are never forwarded.
	 */
	String weChartAccessToken;
	String weChartName;
	String weChartopenid;
	String weChartUrl;
	String weChartSex;
	String weChartUnionId;
	
	@AfterViews
	public void initView(){
		EventBus.getDefault().register(this);
		actionbar_tv_title.setText(getString(R.string.register));
		actionbar_iv_rightBtn.setVisibility(View.GONE);
		
		if(getIntent()!=null && getIntent().getStringExtra("register_type").equals(getString(R.string.str_wechart_register))){
			weChartAccessToken=getIntent().getStringExtra("weChartAccessToken");
			weChartName=getIntent().getStringExtra("weChartName");
			weChartopenid=getIntent().getStringExtra("weChartopenid");
			weChartUrl=getIntent().getStringExtra("weChartUrl");
			weChartSex=getIntent().getStringExtra("weChartSex");
			weChartUnionId=getIntent().getStringExtra("weChartUnionId");
		}		
		
		register_phone_ed_phone.addTextChangedListener(new TextWatcher() {
			
			@SuppressLint("NewApi") 
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				// Only the look of the next button changes; it stays clickable while the phone
				// field is empty, and the checks in register_phone_btn_next reject an empty
				// number.
				if(s.length()==0){
					register_phone_btn_next.setBackground(getResources().getDrawable(R.drawable.widget_nofoucs_shape));
				}else{
					register_phone_btn_next.setBackground(getResources().getDrawable(R.drawable.widget_select_shape));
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
	
	/**
	 * Switching the input type resets the cursor, so setEditTextCur moves it back to the end after
	 * each toggle.
	 */
	@Click 
	public void register_iv_pwdVisible(){
		if(!isVisible){
			isVisible=true;
			register_phone_ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			register_iv_pwdVisible.setImageDrawable(getResources().getDrawable(R.drawable.kejian_2x));
		}else{
			isVisible=false;
			register_phone_ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			register_iv_pwdVisible.setImageDrawable(getResources().getDrawable(R.drawable.bukejian_2x));
		}
		//光标移到末尾
		setEditTextCur(register_phone_ed_pwd);
		
	}
	
	@Click
	public void actionbar_ll_back(){
		finish();
	}
	
	@SuppressLint("NewApi")
	@Click
	public void register_phone_btn_yzm(){		
		String phoneNumber=register_phone_ed_phone.getText().toString();
		// The button is disabled and the timer started right after the request is queued, without
		// waiting for the reply, so quick repeat taps cannot send a second code.
		if(!StringUtil.isBlank(phoneNumber) && StringUtil.isPhoneNumber(phoneNumber)){
			sendSMScode(phoneNumber);
			register_phone_btn_yzm.setBackground(getResources().getDrawable(R.drawable.widget_nofoucs_shape));
			register_phone_btn_yzm.setEnabled(false);
			// Ticks every second for 60 seconds; for example, with 42000 ms left the label reads
			// "42后重新发送", and onFinish restores the button.
			downTimer = new CountDownTimer(60000, 1000) {				
				@Override
				public void onTick(long millisUntilFinished) {
					register_phone_btn_yzm.setText((millisUntilFinished/1000)+"后重新发送");
				}			
				@SuppressLint("NewApi")
				@Override
				public void onFinish() {
					timerFinish();
				}
			}.start();
		}else{
			ToastUtils.showMsg(getApplicationContext(), R.string.phoneisInVaild);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void timerFinish(){
		register_phone_btn_yzm.setText("发送验证码");
		register_phone_btn_yzm.setEnabled(true);
		register_phone_btn_yzm.setBackground(getResources().getDrawable(R.drawable.widget_select_shape));
	}
	
	@Click
	public void register_phone_btn_next(){
		String phoneNumber=register_phone_ed_phone.getText().toString();
		String yzm=register_phone_ed_yzm.getText().toString();
		String pwd=register_phone_ed_pwd.getText().toString();
		// The checks run in a fixed order and only the first failure is shown: phone format, then
		// the SMS code, then an empty password, then a password shorter than 6 characters. For
		// example, "12345" is rejected as too short before the server is contacted.
		if(!StringUtil.isPhoneNumber(phoneNumber)){
			//先验证电话号
			ToastUtils.showMsg(getApplicationContext(), R.string.phoneisInVaild);			
		}else if(StringUtil.isBlank(yzm)){
			//验证码
			ToastUtils.showMsg(getApplicationContext(), R.string.smsCodeEmpty);
		}else if(StringUtil.isBlank(pwd)){
			//密码为空
			ToastUtils.showMsg(getApplicationContext(), R.string.pwdEmpty);
		}else if(pwd.length()<6){
			//密码太短
			ToastUtils.showMsg(getApplicationContext(), R.string.pwdtoShort);
		}else{
			//验证验证码是否正确
			checkSmsCode(phoneNumber,yzm,pwd);
		}
		
	}
	
	/**
	 * Asks the server to validate the code for this number; the progress dialog opened in onStart
	 * is closed on both success and failure.
	 */
	public void checkSmsCode(final String phoneNumber,String smsCode,final String pwd){
		asyncHttpClient.post("https://api.rental.example/user.php",new RequestParams("op","validate_code","telphone",phoneNumber,"code",smsCode),new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable e) {
				hideProgressDialog();
				ToastUtils.showMsg(getApplicationContext(), R.string.netWorkError);				
			}
			
			@Override
			public void onStart() {				
				super.onStart();
				showProgressDialog("验证号码中...");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				hideProgressDialog();
				String context=new String(responseBody);
				System.out.println(context);
				try {
					JSONObject jsonObject=new JSONObject(context);
					int res_code=jsonObject.optInt("code");
					// Any code other than 1 means the SMS code was wrong; the user stays on this
					// screen to correct it.
					if(res_code==1){
						//验证码正确
						if(getIntent().getStringExtra("register_type").equals(getString(R.string.str_wechart_register))){
							Intent intent =new Intent(RegisterPhoneActivity.this,InputUserInfo_.class);
							intent.putExtra("register_type", getString(R.string.str_wechart_register));
							intent.putExtra("weChartAccessToken", weChartAccessToken);
							intent.putExtra("weChartName", weChartName);
							intent.putExtra("weChartopenid", weChartopenid);
							intent.putExtra("weChartUrl", weChartUrl);
							intent.putExtra("weChartSex", weChartSex);
							intent.putExtra("phoneNumber", phoneNumber);
							intent.putExtra("pwd", pwd);
							intent.putExtra("weChartUnionId", weChartUnionId);
							startActivity(intent);
						}else{
							Intent intent =new Intent(RegisterPhoneActivity.this,InputUserInfo_.class);
							intent.putExtra("phoneNumber", phoneNumber);
							intent.putExtra("pwd", pwd);
							intent.putExtra("register_type", getString(R.string.str_phone_register));						
							startActivity(intent);
						}
						
					}else{
						ToastUtils.showMsg(getApplicationContext(), R.string.checkSmsError);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Requests an SMS code. On code 1 the reply's data object carries a delivery type and possibly
	 * the code itself. On any other code the countdown is cancelled and the button restored so the
	 * user can try again.
	 */
	public void sendSMScode(String phoneNumber){
		asyncHttpClient.post("https://api.rental.example/user.php", new RequestParams("op", "code", "telphone", phoneNumber), new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable e) {
				ToastUtils.showMsg(getApplicationContext(), R.string.netWorkError);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String context=new String(responseBody);
				try {
					JSONObject jsonObject=new JSONObject(context);
					int code=jsonObject.optInt("code");
					if(code==1){
						//发送成功
						int type=jsonObject.getJSONObject("data").getInt("type");
						int smsCode=jsonObject.getJSONObject("data").optInt("code");
						showSmscodeInfo(type,smsCode);
					}else{  //发送失败
						showErrorInfo(code);
						downTimer.cancel();
						timerFinish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	/**
	 * Code 0 means sending failed and 2 means the number is already registered; other codes show
	 * no message but still reset the button.
	 */
	public void showErrorInfo(int code){
		if(code==0){
			ToastUtils.showMsg(getApplicationContext(), R.string.smsCodeFail);
		}else if(code==2){
			ToastUtils.showMsg(getApplicationContext(), R.string.phoneNumberisRegister);
		}
	}
	
	public void showSmscodeInfo(int type,int code){
		// With type 1 the server returns the code itself, and it is filled straight into the code
		// field; any other type means the user has to enter the code received by SMS.
		if(type==1){  //直接显示验证码
			register_phone_ed_yzm.setText(code+"");
		}
	}
	
	
	//重置光标
	public void setEditTextCur(EditText editText) {
		CharSequence text = editText.getText();
		// The selection can only be set on Spannable text; other text is left with its cursor as
		// is.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		// Only "login_success" closes this screen, so a user coming back from InputUserInfo_ finds
		// the entered phone number and password still in place.
		if(eventBusNotice.getNoticeType().equals("login_success")) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
}
