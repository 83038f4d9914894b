/*
 * Confirms a phone number by SMS code. Asking for a code starts a 60-second countdown that locks
 * the send button, and the code is then checked by the server. Reply code 1 broadcasts
 * "smsConfirm_succes", sets the stored user's member type to "2" and closes. Code 2 shows the
 * server message, broadcasts and closes. Code 5 sets the member type but keeps the screen open.
 * downTimer is shared between the send click and the send reply, which cancels it when the server
 * refuses.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bean.EventBusNotice;
import com.example.database.DBHelper;
import com.example.database.UserInfo;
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

@EActivity(R.layout.activity_phone_confirm)
@NoTitle
public class ConfirmPhoneActivity extends BaseActivity {
    @ViewById
    LinearLayout actionbar_ll_back;
    @ViewById
    ImageView actionbar_iv_back, actionbar_iv_rightBtn;
    @ViewById
    TextView actionbar_tv_title;
    @ViewById
    Button confirm_phone_btn_yzm, confirm_phone_btn_next;
    /**
     * Assigned after sendSMScode starts its request; the reply callback runs later on the main
     * thread, so the timer exists by the time that handler cancels it.
     */
    CountDownTimer downTimer;
    @ViewById
    EditText confirm_phone_ed_phone, confirm_phone_ed_yzm;

    @AfterViews
    public void initView() {
        // Registered here and unregistered in onDestroy so notices reach onEventMainThread only
        // while the screen exists.
        EventBus.getDefault().register(this);
        dbHelper = DBHelper.getInstance(getApplicationContext());
        actionbar_iv_rightBtn.setVisibility(View.GONE);
        actionbar_tv_title.setText(getString(R.string.str_confirm));
        confirm_phone_ed_phone.addTextChangedListener(new TextWatcher() {
            @Override
            @SuppressLint("NewApi")
            @TargetApi(16)
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the look changes: an empty phone field greys the next button, but it stays
                // clickable, and confirm_phone_btn_next does the real checks.
                if (s.length() == 0) {
                    confirm_phone_btn_next.setBackground(
                            getResources().getDrawable(R.drawable.widget_nofoucs_shape));
                } else {
                    confirm_phone_btn_next.setBackground(
                            getResources().getDrawable(R.drawable.widget_select_shape));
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

    @Click
    public void actionbar_ll_back() {
        finish();
    }

    @SuppressLint("NewApi")
    @Click
    public void confirm_phone_btn_yzm() {
        String phone = confirm_phone_ed_phone.getText().toString();
        // An invalid number shows a toast and returns before any request or countdown starts.
        if (StringUtil.isBlank(phone) || !StringUtil.isPhoneNumber(phone)) {
            ToastUtils.showMsg(getApplicationContext(), R.string.phoneisInVaild);
            return;
        } else {
            sendSMScode(phone);
        }

        confirm_phone_btn_yzm.setBackground(
                getResources().getDrawable(R.drawable.widget_nofoucs_shape));
        // Disabled so no second code can be requested during the countdown.
        confirm_phone_btn_yzm.setEnabled(false);
        // Counts down 60 s in 1 s ticks; integer division shows whole seconds, e.g. 59500 ms ->
        // "59后重新发送".
        downTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                confirm_phone_btn_yzm.setText(millisUntilFinished / 1000 + "后重新发送");
            }

            @SuppressLint("NewApi")
            @Override
            public void onFinish() {
                timerFinish();
            }
        }.start();
    }

    @SuppressLint("NewApi")
    public void timerFinish() {
        confirm_phone_btn_yzm.setText("发送验证码");
        confirm_phone_btn_yzm.setEnabled(true);
        confirm_phone_btn_yzm.setBackground(
                getResources().getDrawable(R.drawable.widget_select_shape));
    }

    @Click
    public void confirm_phone_btn_next() {
        String phone = confirm_phone_ed_phone.getText().toString();
        String smsCode = confirm_phone_ed_yzm.getText().toString();
        // The phone number is checked before the code, so only one error toast shows at a time.
        if (!StringUtil.isPhoneNumber(phone)) {
            ToastUtils.showMsg(getApplicationContext(), R.string.phoneisInVaild);
            return;
        }
        if (StringUtil.isBlank(smsCode)) {
            ToastUtils.showMsg(getApplicationContext(), R.string.smsCodeEmpty);
            return;
        }
        checkSmsCode(phone, smsCode);
    }

    /**
     * Asks the server to send a code to the given phone for the current user. A network failure
     * only shows a toast and leaves the countdown running.
     */
    public void sendSMScode(String phone) {
        RequestParams params = new RequestParams();
        params.add("op", "insideCode");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        params.add("telphone", phone);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.rental.example/user.php";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                ToastUtils.showMsg(getApplicationContext(),
                        R.string.netWorkError);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String content = new String(responseBody);
                System.out.println(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A non-1 reply shows the server message, then stops the countdown and
                    // re-enables the button at once so the user can retry.
                    if (jsonObject.optInt("code") != 1) {
                        String msg = jsonObject.optString("msg");
                        Toast.makeText(ConfirmPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * Sends the phone and entered code for validation and acts on the reply code; only code 1 and
     * code 5 change stored user data.
     */
    public void checkSmsCode(String phone, String smsCode) {
        RequestParams params = new RequestParams();
        params.add("op", "validate_insidecode");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        params.add("telphone", phone);
        params.add("code", smsCode);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.rental.example/user.php";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                ToastUtils.showMsg(getApplicationContext(),
                        R.string.netWorkError);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String content = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    // Code 1 sets the stored user's member type to "2" before closing.
                    if (code == 1) {
                        EventBus.getDefault().post(new EventBusNotice("smsConfirm_succes"));
                        UserInfo userinfo = dbHelper
                                .read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
                        userinfo.setMember_type("2");
                        dbHelper.addto_UserInfoTable_forOne(userinfo);
                        finish();
                    } else if (code == 2) {
                        ToastUtils.showMsg(ConfirmPhoneActivity.this, msg);
                        EventBus.getDefault().post(new EventBusNotice("smsConfirm_succes"));
                        finish();
                    } else {
                        // Other codes keep the screen open; showSendCodeResultInfo changes data
                        // only for code 5.
                        showSendCodeResultInfo(code);
                        ToastUtils.showMsg(ConfirmPhoneActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Code 5 also sets the stored member type to "2", the same update that code 1 makes, but the
     * screen stays open.
     */
    private void showSendCodeResultInfo(int resultCode) {
        if (resultCode == 5) {
            UserInfo userInfo = dbHelper
                    .read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
            userInfo.setMember_type("2");
            dbHelper.addto_UserInfoTable_forOne(userInfo);
        }
    }

    /**
     * "logout" closes this screen; "confict" starts MainActivity_ on top without finishing this
     * one.
     */
    public void onEventMainThread(EventBusNotice eventBusNotice) {
        if (eventBusNotice.getNoticeType().equals("logout")) {
            finish();
        } else if (eventBusNotice.getNoticeType().equals("confict")) {
            Intent intent = new Intent(this, MainActivity_.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
