/*
 * Lets the user change their password from a form with three fields. A tap on the action bar's
 * right text validates the input locally. It then posts the old and new passwords with the stored
 * uid and token to the server's user endpoint, shows a progress dialog while the request runs, and
 * closes the screen on code 1. It also closes on a LOGOUT notice and opens MainActivity on
 * CONFICT.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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

public class ChangePwdActivity extends BaseActionBarActivity {
    private EditText mChange_pwd_ed_origin;
    private EditText mChange_pwd_ed_new_pwd;
    private EditText mChange_pwd_ed_new_pwd_again;

    @Override
    public void initView() {
        super.initView();
        bindViews();
        setActionBar_Title(R.string.str_changepwd);
        setActionBar_RightText(R.string.str_confirm);
    }

    private void bindViews() {
        mChange_pwd_ed_origin = (EditText) findViewById(R.id.change_pwd_ed_origin);
        mChange_pwd_ed_new_pwd = (EditText) findViewById(R.id.change_pwd_ed_new_pwd);
        mChange_pwd_ed_new_pwd_again = (EditText) findViewById(R.id.change_pwd_ed_new_pwd_again);
    }

    /**
     * Checks run in a fixed order, and each failure shows one toast and stops. First both new
     * fields must be filled, then the old password, then the new one must be at least 6 long, and
     * finally the two new entries must match.
     */
    @Override
    protected void onActionbar_RightText_Click(View v) {
        String str_origin_pwd = mChange_pwd_ed_origin.getText().toString();
        String str_mChange_pwd_ed_new_pwd = mChange_pwd_ed_new_pwd.getText().toString();
        String str_mChange_pwd_ed_new_pwd_again = mChange_pwd_ed_new_pwd_again.getText().toString();

        if (StringUtil.isBlank(str_mChange_pwd_ed_new_pwd) || StringUtil.isBlank(str_mChange_pwd_ed_new_pwd_again)) {
            ToastUtils.showMsg(this, R.string.string_changepwd_input_whole_info);
        }
        else
            if (StringUtil.isBlank(str_origin_pwd)) {
                ToastUtils.showMsg(this, R.string.string_changepwd_input_origin_pwd);
            }
            else {
                // The length is counted in characters on the raw text, so "12345" fails and
                // "123456" passes. The minimum is not checked on the repeat, but the equality test
                // below enforces it too.
                if (str_mChange_pwd_ed_new_pwd.length() < 6) {
                    ToastUtils.showMsg(this, R.string.string_changepwd_pwd_atleast_6_number);
                }
                else {
                    if (str_mChange_pwd_ed_new_pwd.equals(str_mChange_pwd_ed_new_pwd_again)) {
                        try2ChangePwd(str_origin_pwd, str_mChange_pwd_ed_new_pwd_again);
                    }
                    else {
                        ToastUtils.showMsg(this, R.string.string_changepwd_pwd_diff);
                    }
                }
            }
    }

    /**
     * The request carries the uid and token from DBHelper, so it only works for a logged-in user.
     */
    public void try2ChangePwd(String old_pwd, String new_pwd) {
        RequestParams params = new RequestParams();
        params.add("op", "modifypw");// op
        params.add("id", dbHelper.getUID());// 用户ID
        params.add("token", dbHelper.getAccessToken());// 用户Token
        params.add("old", old_pwd);
        params.add("new", new_pwd);

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Passing the activity as the context ties the request to it in the HTTP client.
        asyncHttpClient.post(this, Constants.SERVER + "/user.php", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String context = new String(responseBody);
                System.out.println(context);
                try {
                    JSONObject jsonObject = new JSONObject(context);
                    int code = jsonObject.optInt("code");
                    System.out.println(jsonObject.optInt("msg"));
                    // Only code 1 counts as success. Any other code shows the server's msg text to
                    // the user.
                    if (code == 1) {
                        ToastUtils.showMsg(ChangePwdActivity.this, R.string.string_changepwd_change_success);
                        finish();
                    }
                    else {
                        ToastUtils.showMsg(ChangePwdActivity.this, jsonObject.optString("msg"));
                    }
                    hideProgressDialog();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog(R.string.string_update);
            }

            // Any network or HTTP failure ends up here, and the screen stays open so the user can
            // try again.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgressDialog();
                ToastUtils.showMsg(ChangePwdActivity.this, getString(R.string.netWorkError));
            }
        });
    }

    /**
     * Delivered on the main thread because hasEventBus returns true. A logout closes this screen,
     * while a CONFICT notice opens MainActivity without finishing this one.
     */
    public void onEventMainThread(EventBusNotice eventBusNotice) {
        if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
            finish();
        }
        else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    boolean hasEventBus() {
        return true;
    }
}
