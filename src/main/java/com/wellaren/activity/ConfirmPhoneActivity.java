/*
 * Drives a screen that confirms a phone number by a texted code. The code button checks the
 * number, posts a send request to the server's user.php with the stored id and token, and starts a
 * 60 second countdown that keeps the button disabled. The next button posts the number and the
 * typed code for checking. On a matching reply it posts an EventBusNotice, may mark the stored
 * user's member type as "2", and closes the screen. downTimer is shared between the send click and
 * the send reply, which stops it early when the server refuses.
 */
package com.wellaren.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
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
import com.wellaren.database.UserInfo;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.StringUtil;
import com.wellaren.utils.ToastUtils;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

public class ConfirmPhoneActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	private EditText mConfirm_phone_ed_phone, mConfirm_phone_ed_yzm;
	private Button mConfirm_phone_btn_yzm, mConfirm_phone_btn_next;
	/**
	 * Assigned on each accepted code request; read by the send reply handler to stop the countdown
	 * early.
	 */
	CountDownTimer downTimer;

	/**
	 * Calls the parent setup first, then binds the views, because setView attaches a listener to a
	 * field that bindViews fills.
	 */
	@Override
	void initView() {
		super.initView();
		bindViews();
		setView();
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_phone_validate;
	}

	@Override
	boolean hasEventBus() {
		return true;
	}

	/**
	 * Both buttons share this activity as listener, and onClick tells them apart by view id.
	 */
	private void bindViews() {
		mConfirm_phone_ed_phone = (EditText) findViewById(R.id.confirm_phone_ed_phone);
		mConfirm_phone_ed_yzm = (EditText) findViewById(R.id.confirm_phone_ed_yzm);
		mConfirm_phone_btn_yzm = (Button) findViewById(R.id.confirm_phone_btn_yzm);
		mConfirm_phone_btn_next = (Button) findViewById(R.id.confirm_phone_btn_next);
		mConfirm_phone_btn_yzm.setOnClickListener(this);
		mConfirm_phone_btn_next.setOnClickListener(this);
	}

	public void setView() {
		setActionBar_Title(R.string.str_confirm);
		// Only the next button's background follows whether the phone field is empty; its enabled
		// state and any number check are left to the click handlers.
		mConfirm_phone_ed_phone.addTextChangedListener(new TextWatcher() {

			@SuppressLint("NewApi")
			@TargetApi(16)
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					mConfirm_phone_btn_next.setBackground(getResources()
							.getDrawable(R.drawable.widget_nofoucs_shape));
				} else {
					mConfirm_phone_btn_next.setBackground(getResources()
							.getDrawable(R.drawable.widget_select_shape));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * A number that is blank or fails the phone check only shows a toast, with no request and no
	 * countdown.
	 */
	public void confirm_phone_btn_yzm() {
		String phoneNumber = mConfirm_phone_ed_phone.getText().toString();
		if (!StringUtil.isBlank(phoneNumber)
				&& StringUtil.isPhoneNumber(phoneNumber)) {
			// The request is sent before the timer exists; the reply handler later reads downTimer
			// to stop it.
			sendSMScode(phoneNumber);
			mConfirm_phone_btn_yzm
					.setBackgroundResource(R.drawable.widget_nofoucs_shape);
			mConfirm_phone_btn_yzm.setEnabled(false);
			// 60 second cooldown before another code can be requested
			downTimer = new CountDownTimer(60000L, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					mConfirm_phone_btn_yzm
							.setText(millisUntilFinished
									/ 1000
									+ getString(R.string.string_chat_after_60s_toSend));
				}

				@SuppressLint("NewApi")
				@Override
				public void onFinish() {
					timerFinish();
				}
			};
			downTimer.start();
		} else {
			ToastUtils.showMsg(getApplicationContext(),
					R.string.phoneisInVaild);
		}
	}

	@SuppressLint("NewApi")
	public void timerFinish() {
		mConfirm_phone_btn_yzm.setText(R.string.string_chat_send_yzm);
		mConfirm_phone_btn_yzm.setEnabled(true);
		mConfirm_phone_btn_yzm.setBackground(getResources().getDrawable(
				R.drawable.widget_select_shape));
	}

	public void confirm_phone_btn_next() {
		String phoneNumber = mConfirm_phone_ed_phone.getText().toString();
		String yzm = mConfirm_phone_ed_yzm.getText().toString();
		// The phone is checked before the code, so with both wrong only the phone toast appears.
		if (!StringUtil.isPhoneNumber(phoneNumber)) {
			ToastUtils.showMsg(getApplicationContext(),
					R.string.phoneisInVaild);
		} else if (StringUtil.isBlank(yzm)) {
			ToastUtils.showMsg(getApplicationContext(), R.string.smsCodeEmpty);
		} else {
			checkSmsCode(phoneNumber, yzm);
		}
	}

	/**
	 * The reply is JSON with a "code" and a "msg"; only code 1 counts as sent, and any other code
	 * shows msg and re-enables the button.
	 */
	public void sendSMScode(String phoneNumber) {
		RequestParams params = new RequestParams();
		params.add("op", "insideCode");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("telphone", phoneNumber);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.SERVER + "/user.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						ToastUtils.showMsg(getApplicationContext(),
								R.string.netWorkError);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Decodes the body with the platform default charset.
						String jsonString = new String(responseBody);
						System.out.println(jsonString);
						try {
							JSONObject jsonobject = new JSONObject(jsonString);
							int code = jsonobject.optInt("code");
							if (code != 1) {
								String erroReason = jsonobject
										.optString("msg");
								Toast.makeText(ConfirmPhoneActivity.this,
										erroReason, Toast.LENGTH_SHORT).show();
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
	 * The server's code decides the outcome: 1 means verified, 2 means accepted with a message
	 * shown, and any other value keeps the screen open.
	 */
	public void checkSmsCode(String phoneNumber, String sms_code) {
		RequestParams params = new RequestParams();
		params.add("op", "validate_insidecode");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("telphone", phoneNumber);
		params.add("code", sms_code);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constants.SERVER + "/user.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						ToastUtils.showMsg(getApplicationContext(),
								R.string.netWorkError);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String jsonString = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							int code = jsonObject.optInt("code");
							String msg = jsonObject.optString("msg");
							if (code == 1) {
								// The notice is posted before the local record is changed and the
								// screen closes.
								EventBus.getDefault().post(
										new EventBusNotice(EventBusNotice.SMSCONFIRM_SUCCES));
								UserInfo userinfo = dbHelper
										.read_UserInfoTalbe_From_LastNote(dbHelper
												.getUID());
								// Reads the user row for the current id, sets member type "2" and
								// writes it back through dbHelper.
								userinfo.setMember_type("2");
								dbHelper.addto_UserInfoTable_forOne(userinfo);
								ConfirmPhoneActivity.this.finish();
							} else if (code == 2) {
								ToastUtils.showMsg(ConfirmPhoneActivity.this,
										msg);
								EventBus.getDefault().post(
										new EventBusNotice(EventBusNotice.SMSCONFIRM_SUCCES));
								ConfirmPhoneActivity.this.finish();
							} else {
								showSendCodeResultInfo(code);
								ToastUtils.showMsg(ConfirmPhoneActivity.this,
										msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Of all failure codes only 5 changes local data, marking the member type "2" while the screen
	 * stays open.
	 */
	private void showSendCodeResultInfo(int status) {
		switch (status) {
		case 5:
			UserInfo userInfo = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper
					.getUID());
			userInfo.setMember_type("2");
			dbHelper.addto_UserInfoTable_forOne(userInfo);
			break;
		}
	}

	/**
	 * Name follows the greenrobot EventBus convention for delivery on the main thread; LOGOUT
	 * closes this screen, and CONFICT opens MainActivity without closing it.
	 */
	public void onEventMainThread(EventBusNotice event) {
		if (event.getNoticeCode() == EventBusNotice.LOGOUT) {
			finish();
		} else if (event.getNoticeCode() == EventBusNotice.CONFICT) {
			Intent intent = new Intent(ConfirmPhoneActivity.this,
					MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_phone_btn_yzm:
			confirm_phone_btn_yzm();
			break;
		case R.id.confirm_phone_btn_next:
			confirm_phone_btn_next();
			break;
		default:
			break;
		}
	}
}
