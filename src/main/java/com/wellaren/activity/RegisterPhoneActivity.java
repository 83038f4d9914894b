/*
 * Phone-number registration, used either alone or to finish a WeChat sign-up, depending on the
 * "register_type" extra. The user requests an SMS code through sendSMScode, which also starts a
 * 60-second countdown that locks the request button. The user then enters the code and a password.
 * The next button validates these fields locally, then has the server check the code in
 * checkSmsCode. On success it forwards the phone number and password, plus the WeChat profile
 * extras in the WeChat flow, to InputUserInfo. This screen stays underneath and only closes on a
 * LOGIN_SUCCESS notice.
 */
package com.wellaren.activity;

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
 * 手机号注册
 */
public class RegisterPhoneActivity extends BaseActionBarActivity
		implements
			View.OnClickListener {

	private EditText mRegister_phone_ed_phone;
	private EditText mRegister_phone_ed_yzm;
	private Button mRegister_phone_btn_yzm;
	private EditText mRegister_phone_ed_pwd;
	private ImageView mRegister_iv_pwdVisible;
	private Button mRegister_phone_btn_next;
	/**
	 * Created in the same click handler that calls sendSMScode. That request's error branch
	 * cancels it, so both must share this field.
	 */
	CountDownTimer downTimer;

	// wechart info
	String weChartAccessToken;
	/**
	 * These profile fields, together with weChartAccessToken, are filled only in the WeChat flow
	 * and are passed unchanged to InputUserInfo. In the phone flow they stay null.
	 */
	String weChartName;
	String weChartopenid;
	String weChartUrl;
	String weChartSex;
	String weChartUnionId;

	@Override
	void initView() {
		super.initView();
		bindViews();
		initView2();
	}

	/**
	 * false means the password is masked. Each tap on the eye icon flips it.
	 */
	boolean isVisible = false;
	/**
	 * One client shared by the code-request call and the code-check call.
	 */
	AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	public void initView2() {
		setActionBar_Title(R.string.register);

		// The same extra comparison is repeated in checkSmsCode to pick which extras go to
		// InputUserInfo.
		if (getIntent() != null
				&& getIntent().getStringExtra("register_type")
						.equals(getString(R.string.str_wechart_register))) {
			weChartAccessToken = getIntent().getStringExtra("weChartAccessToken");
			weChartName = getIntent().getStringExtra("weChartName");
			weChartopenid = getIntent().getStringExtra("weChartopenid");
			weChartUrl = getIntent().getStringExtra("weChartUrl");
			weChartSex = getIntent().getStringExtra("weChartSex");
			weChartUnionId = getIntent().getStringExtra("weChartUnionId");
		}

		mRegister_phone_ed_phone.addTextChangedListener(new TextWatcher() {
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only restyles the next button: empty phone text gets the unfocused shape, any
				// text gets the selected shape. The button stays clickable either way, and
				// validation happens in mRegister_phone_btn_next.
				if (s.length() == 0) {
					mRegister_phone_btn_next
							.setBackground(getResources()
									.getDrawable(
											R.drawable.widget_nofoucs_shape));
				} else {
					mRegister_phone_btn_next
							.setBackground(getResources().getDrawable(
									R.drawable.widget_select_shape));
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

	private void bindViews() {
		mRegister_phone_ed_phone = (EditText) findViewById(R.id.register_phone_ed_phone);
		mRegister_phone_ed_yzm = (EditText) findViewById(R.id.register_phone_ed_yzm);
		mRegister_phone_btn_yzm = (Button) findViewById(R.id.register_phone_btn_yzm);
		mRegister_phone_ed_pwd = (EditText) findViewById(R.id.register_phone_ed_pwd);
		mRegister_iv_pwdVisible = (ImageView) findViewById(R.id.register_iv_pwdVisible);
		mRegister_phone_btn_next = (Button) findViewById(R.id.register_phone_btn_next);

		mRegister_iv_pwdVisible.setOnClickListener(this);
		mRegister_phone_btn_yzm.setOnClickListener(this);
		mRegister_phone_btn_next.setOnClickListener(this);
	}

	public void mRegister_iv_pwdVisible() {
		// 是否可见
		if (!isVisible) {
			isVisible = true;
			mRegister_phone_ed_pwd
					.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mRegister_iv_pwdVisible.setImageDrawable(getResources()
					.getDrawable(R.drawable.kejian_2x));
		} else {
			isVisible = false;
			mRegister_phone_ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mRegister_iv_pwdVisible.setImageDrawable(getResources()
					.getDrawable(R.drawable.bukejian_2x));
		}
		// Changing the input type can move the cursor, so setEditTextCur puts it back after the
		// last character.
		setEditTextCur(mRegister_phone_ed_pwd);
	}

	@SuppressLint("NewApi")
	public void mRegister_phone_btn_yzm() {
		String phoneNumber = mRegister_phone_ed_phone.getText().toString();
		// The field must be non-blank and pass isPhoneNumber. The button is disabled as soon as
		// the request is sent, before any reply, so it cannot be tapped twice.
		if (!StringUtil.isBlank(phoneNumber)
				&& StringUtil.isPhoneNumber(phoneNumber)) {
			sendSMScode(phoneNumber);
			mRegister_phone_btn_yzm.setBackground(getResources().getDrawable(
					R.drawable.widget_nofoucs_shape));
			mRegister_phone_btn_yzm.setEnabled(false);

			// 60000 ms in total with a tick every 1000 ms. The label shows whole seconds left; for
			// example, 42700 ms remaining gives 42 followed by the suffix string.
			downTimer = new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					mRegister_phone_btn_yzm.setText(millisUntilFinished / 1000
							+ getString(R.string.string_chat_after_60s_toSend));

				}

				@Override
				@SuppressLint("NewApi")
				public void onFinish() {
					// The normal end of the countdown restores the button through the same path
					// the server-error branch uses.
					timerFinish();
				}
			};
			downTimer.start();
		} else {
			// 提示手机号错误
			ToastUtils.showMsg(getApplicationContext(), R.string.phoneisInVaild);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void timerFinish() {
		mRegister_phone_btn_yzm.setText(R.string.string_chat_send_yzm);
		mRegister_phone_btn_yzm.setEnabled(true);
		mRegister_phone_btn_yzm.setBackground(getResources().getDrawable(
				R.drawable.widget_select_shape));
	}

	public void mRegister_phone_btn_next() {

		String phoneNumber = mRegister_phone_ed_phone.getText().toString();
		String yzm = mRegister_phone_ed_yzm.getText().toString();
		String pwd = mRegister_phone_ed_pwd.getText().toString();

		// Checks run in order and only the first failure is shown. For example, a valid phone and
		// code with password "12345" (5 characters) shows pwdtoShort. Only when all checks pass
		// does the server check start.
		if (!StringUtil.isPhoneNumber(phoneNumber)) {
			ToastUtils.showMsg(getApplicationContext(), R.string.phoneisInVaild);
		} else if (StringUtil.isBlank(yzm)) {
			ToastUtils.showMsg(getApplicationContext(), R.string.smsCodeEmpty);
		} else if (StringUtil.isBlank(pwd)) {
			ToastUtils.showMsg(getApplicationContext(), R.string.pwdEmpty);
		} else if (pwd.length() < 6) {
			ToastUtils.showMsg(getApplicationContext(), R.string.pwdtoShort);
		} else {
			checkSmsCode(phoneNumber, yzm, pwd);
		}
	}

	/**
	 * 
	 * @param smsCode 验证码
	 **/
	public void checkSmsCode(final String phoneNumber, String smsCode,
			final String pwd) {

		// Posts op=validate_code with telphone and code. The progress dialog opened in onStart is
		// closed in both onFailure and onSuccess.
		asyncHttpClient.post(Constants.SERVER + "/user.php", new RequestParams("op",
				"validate_code", "telphone", phoneNumber, "code", smsCode),
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				hideProgressDialog();
				ToastUtils.showMsg(getApplicationContext(),
						R.string.netWorkError);
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog(R.string.string_check_phoneNumber);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				hideProgressDialog();
				String context = new String(responseBody);
				System.out.println(context);
				try {
					JSONObject jsonObject = new JSONObject(context);
					int code = jsonObject.optInt("code");
					// Only code 1 moves on to InputUserInfo; any other value shows checkSmsError.
					// The extras chosen depend on register_type, so InputUserInfo receives either
					// the phone-only set or the phone set plus the WeChat profile.
					if (code == 1) {
						// 跳转用户信息绑定页面
						if (getIntent()
								.getStringExtra("register_type")
								.equals(getString(R.string.str_wechart_register))) {
							Intent intent = new Intent(
									RegisterPhoneActivity.this,
									InputUserInfo.class);
							intent.putExtra("register_type",
									getString(R.string.str_wechart_register));
							intent.putExtra("weChartAccessToken",
									weChartAccessToken);
							intent.putExtra("weChartName", weChartName);
							intent.putExtra("weChartopenid", weChartopenid);
							intent.putExtra("weChartUrl", weChartUrl);
							intent.putExtra("weChartSex", weChartSex);
							intent.putExtra("phoneNumber", phoneNumber);
							intent.putExtra("pwd", pwd);
							intent.putExtra("weChartUnionId", weChartUnionId);

							startActivity(intent);
						} else {
							// 手机注册
							Intent intent = new Intent(
									RegisterPhoneActivity.this,
									InputUserInfo.class);
							intent.putExtra("phoneNumber", phoneNumber);
							intent.putExtra("pwd", pwd);
							intent.putExtra("register_type",
									getString(R.string.str_phone_register));
							startActivity(intent);
						}
					} else {
						// 提示
						ToastUtils.showMsg(getApplicationContext(),
								R.string.checkSmsError);
					}
				} catch (JSONException e) {
					// The dialog is already hidden at this point; a bad body only prints a stack
					// trace, with no toast.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 
	 * 发送验证码
	 **/
	public void sendSMScode(String phoneNumber) {
		asyncHttpClient.post(Constants.SERVER + "/user.php",
				new RequestParams("op", "code", "telphone", phoneNumber), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) { // 返回success 1; code 0
													// fail ；code 2 phone register
						String context = new String(responseBody);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(context);
							// optInt yields 0 when "code" is missing, so that case goes to
							// showErrorInfo as an SMS failure.
							int code = jsonObject.optInt("code");
							if (code == 1) {
								int type = jsonObject.getJSONObject("data")
										.getInt("type");
								// 验证码
								int smsCode = jsonObject.getJSONObject("data")
										.optInt("code");
								showSmscodeInfo(type, smsCode);
							} else {
								// A rejected request shows its message, then stops the countdown
								// and re-enables the button at once so the user can try again.
								showErrorInfo(code);
								downTimer.cancel();
								timerFinish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.showMsg(getApplicationContext(),
								R.string.netWorkError);
					}
				});
	}

	/**
	 * 
	 * 提示错误
	 **/
	public void showErrorInfo(int code) {

		// Only 0 and 2 have messages; any other non-1 code shows nothing, though the caller still
		// resets the button.
		if (code == 0) {
			// sms fail
			ToastUtils.showMsg(getApplicationContext(), R.string.smsCodeFail);
		} else if (code == 2) {
			ToastUtils.showMsg(getApplicationContext(),
					R.string.phoneNumberisRegister);
		}
	}

	/**
	 * 
	 * 提示发送验证码的结果
	 **/
	public void showSmscodeInfo(int type, int code) {

		// Only type 1 auto-fills the code field, with the number turned to text (4821 becomes
		// "4821"). Other types leave the field for the user to type.
		if (type == 1) {
			// 将code 填入到ed中
			mRegister_phone_ed_yzm.setText(code + "");
		}
	}

	/**
	 * Moves the caret to the end of the field; a value of 8 characters gets selection index 8. The
	 * text is cast to Spannable so Selection can be used.
	 */
	public void setEditTextCur(EditText editText) {
		CharSequence text = editText.getText();
		if (text != null) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	public void onEventMainThread(EventBusNotice eventBusNotice) {
		// InputUserInfo is started on top of this screen, so this notice is what removes it after
		// a successful sign-up.
		if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGIN_SUCCESS) {
			finish();
		}
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_phone_register;
	}

	@Override
	boolean hasEventBus() {
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.register_phone_btn_yzm :
				mRegister_phone_btn_yzm();
				break;
			case R.id.register_iv_pwdVisible :
				mRegister_iv_pwdVisible();
				break;
			case R.id.register_phone_btn_next :
				mRegister_phone_btn_next();
				break;
		}
	}
}
