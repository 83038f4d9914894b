/*
 * Lets a user reset a password by phone in two steps. The code button checks the phone number,
 * posts a "forgetsms" request and locks itself for a 60-second countdown. The modify button checks
 * phone, code and password, then posts an "updateforgetpw" request. Both requests use
 * AsyncHttpClient and read a JSON reply in which code 1 means success; any other code toasts the
 * reply's "msg". The activity registers with EventBus once its views are bound, unregisters in
 * onDestroy, and closes itself when a "logout" notice arrives.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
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

@EActivity(R.layout.activity_forgot_passwd)
@NoTitle
public class ForgotPwdActivity extends BaseActivity {

    @ViewById
    ImageView actionbar_iv_rightBtn, actionbar_iv_back;
    @ViewById
    LinearLayout actionbar_ll_back;
    @ViewById
    Button forgotPWD_btn_yzm, forgotPWD_btn_modify;
    @ViewById
    TextView actionbar_tv_title;
    @ViewById
    EditText forgotPWD_ed_inputPhoneNumber, forgotPWD_ed_yzm, forgotPWD_ed_inputPwd;
    /**
     * Created only when a code request is actually sent; the failure branch of that request
     * cancels it, which relies on this click having created it first.
     */
    CountDownTimer downTimer;
    /**
     * Filled by checkInfoComplete each time the modify button is pressed; try2ModfiyPwd sends yzm
     * and pwd from here but rereads the phone text itself.
     */
    String yzm, pwd, phoneNumber;

    /**
     * Runs once all bound views are assigned; this EventBus registration is balanced by the
     * unregister in onDestroy.
     */
    @AfterViews
    public void initView() {
        //为EventBus注册 Subscriber
        EventBus.getDefault().register(this);
        actionbar_tv_title.setText(R.string.str_modify_pwd);
        actionbar_iv_rightBtn.setVisibility(View.GONE);

        // Only the phone field changes the modify button's look: empty text gives the no-focus
        // shape and any character gives the selected shape. The button stays clickable either way,
        // because checkInfoComplete does the real validation.
        forgotPWD_ed_inputPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    forgotPWD_btn_modify.setBackground(getResources().getDrawable(R.drawable.widget_nofoucs_shape));
                } else {
                    forgotPWD_btn_modify.setBackground(getResources().getDrawable(R.drawable.widget_select_shape));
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

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Click
    public void forgotPWD_btn_yzm() {
        // This local hides the phoneNumber field, so pressing this button leaves the field
        // unchanged.
        String phoneNumber = forgotPWD_ed_inputPhoneNumber.getText().toString();
        // A blank or malformed number only shows a toast; no request is sent and no timer starts.
        if (StringUtil.isBlank(phoneNumber) || !StringUtil.isPhoneNumber(phoneNumber)) {
            ToastUtils.showMsg(getApplicationContext(), R.string.phoneisInVaild);
        } else {
            // The request is asynchronous, so the button is disabled immediately after it, before
            // any reply arrives.
            sendSMScode(phoneNumber);
            forgotPWD_btn_yzm.setBackground(getResources().getDrawable(R.drawable.widget_nofoucs_shape));
            //使按钮不可用
            forgotPWD_btn_yzm.setEnabled(false);
            // Runs for 60000 ms and ticks every 1000 ms. Integer division gives whole seconds on
            // the label, so 59990 ms left shows 59.
            downTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    forgotPWD_btn_yzm.setText(millisUntilFinished / 1000 + "后重新发送");
                }

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onFinish() {
                    //使按钮可用
                    timerFinish();
                }
            }.start();
        }
    }

    /**
     * Restores the label, the enabled state and the selected background. It is called both when
     * the countdown ends and when the server rejects the code request.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void timerFinish() {
        forgotPWD_btn_yzm.setText("发送验证码");
        forgotPWD_btn_yzm.setEnabled(true);
        forgotPWD_btn_yzm.setBackground(getResources().getDrawable(R.drawable.widget_select_shape));
    }

    @Click
    public void forgotPWD_btn_modify() {
        try2ModfiyPwd();
    }

    private void sendSMScode(String phonenumber) {
        RequestParams params = new RequestParams();
        params.add("op", "forgetsms");
        params.add("telphone", phonenumber);
        AsyncHttpClient client = new AsyncHttpClient();
        // onSuccess only means the HTTP call completed. The JSON "code" decides the outcome, and a
        // missing code reads as 0 through optInt, so it counts as failure.
        client.post("https://api.rental.example/user.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String content = new String(arg2);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        ToastUtils.showMsg(ForgotPwdActivity.this, "已发送验证码,请查收");
                    } else {
                        String msg = jsonObject.optString("msg");
                        Toast.makeText(ForgotPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // Cancelling first stops later ticks from overwriting the label that
                        // timerFinish restores.
                        downTimer.cancel();
                        timerFinish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure only toasts; the countdown started by the click keeps running
            // until it ends.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                ToastUtils.showMsg(ForgotPwdActivity.this, R.string.netWorkError);
            }
        });

    }

    private void try2ModfiyPwd() {
        // When validation fails, checkInfoComplete has already shown the reason, so nothing is
        // sent.
        if (!checkInfoComplete())
            return;
        RequestParams params = new RequestParams();
        params.add("op", "updateforgetpw");
        params.add("code", yzm);
        params.add("newpw", pwd);
        params.add("telphone", forgotPWD_ed_inputPhoneNumber.getText().toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.rental.example/user.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String content = new String(arg2);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt("code");
                    // On success the activity closes; on any other code the user stays and sees
                    // the server message.
                    if (code == 1) {
                        ToastUtils.showMsg(ForgotPwdActivity.this, "修改密码成功");
                        finish();
                    } else {
                        Toast.makeText(ForgotPwdActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                ToastUtils.showMsg(ForgotPwdActivity.this, R.string.netWorkError);
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted. For example, a valid
     * phone and code with the password "12345" fails the length check, because 5 < 6, and returns
     * false.
     */
    private boolean checkInfoComplete() {
        boolean flag = false;
        phoneNumber = forgotPWD_ed_inputPhoneNumber.getText().toString();
        yzm = forgotPWD_ed_yzm.getText().toString();
        pwd = forgotPWD_ed_inputPwd.getText().toString();
        if (!StringUtil.isPhoneNumber(phoneNumber))
            ToastUtils.showMsg(this, "手机号不合法");
        else if (StringUtil.isBlank(yzm))
            ToastUtils.showMsg(this, "请输入验证码");
        else if (StringUtil.isBlank(pwd))
            ToastUtils.showMsg(this, "请输入密码");
        else if (pwd.length() < 6)
            ToastUtils.showMsg(this, "密码至少6位数");
        else
            flag = true;
        return flag;
    }

    /**
     * EventBus delivers events to this method on the main thread because of its name. Only the
     * notice type "logout" closes the activity; all other types are ignored.
     */
    public void onEventMainThread(EventBusNotice notice) {//在主线程中执行
        if (notice.getNoticeType().equals("logout")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus的Subscriber
        EventBus.getDefault().unregister(this);
    }
}
