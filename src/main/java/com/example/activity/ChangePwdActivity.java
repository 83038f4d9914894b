/*
 * Lets the user change the password. The confirm button in the action bar checks the three fields,
 * then posts the old and new passwords with the stored user id and token to the user endpoint. A
 * waiting dialog spans the request, and a success reply closes the screen. EventBus "logout" and
 * "confict" notices either close it or open MainActivity_. Registration with EventBus happens
 * after the views load and is undone in onDestroy.
 */
package com.example.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bean.EventBusNotice;
import com.example.database.DBHelper;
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

/**
 * 修改密码
 */
@EActivity(R.layout.activity_change_pwd)
@NoTitle
public class ChangePwdActivity extends BaseActivity {

    @ViewById
    ImageView actionbar_iv_back, actionbar_iv_rightBtn;
    @ViewById
    LinearLayout actionbar_ll_back, actionbar_ll_rightText;
    @ViewById
    TextView actionbar_tv_title, actionbar_tv_rightText;

    @ViewById
    EditText change_pwd_ed_origin, change_pwd_ed_new_pwd,
            change_pwd_ed_new_pwd_again;

    @AfterViews
    public void initView() {
        EventBus.getDefault().register(this);
        dbHelper = DBHelper.getInstance(this.getApplicationContext());
        // The right-hand text button replaces the icon button for confirming.
        actionbar_iv_rightBtn.setVisibility(View.GONE);
        actionbar_tv_title.setText(getString(R.string.str_changepwd));
        actionbar_tv_rightText.setText(getString(R.string.str_confirm));
        actionbar_ll_rightText.setVisibility(View.VISIBLE);
    }

    @Click
    public void actionbar_ll_rightText() {
        String str_origin_pwd = change_pwd_ed_origin.getText().toString();
        String str_change_pwd_ed_new_pwd = change_pwd_ed_new_pwd.getText()
                .toString();
        String str_change_pwd_ed_new_pwd_again = change_pwd_ed_new_pwd_again
                .getText().toString();

        // Order matters: blank new fields are reported first, then a blank original, then a short
        // new password, then a mismatch. For example, "abc12" typed twice with an original given
        // fails the length check at 5 < 6 before the match test.
        if (!StringUtil.isBlank(str_change_pwd_ed_new_pwd)
                && !StringUtil.isBlank(str_change_pwd_ed_new_pwd_again)) {

            if (StringUtil.isBlank(str_origin_pwd)) {
                ToastUtils.showMsg(ChangePwdActivity.this, "请输入原密码");
            } else if (str_change_pwd_ed_new_pwd.length() < 6) {
                ToastUtils.showMsg(ChangePwdActivity.this, "新密码必须至少6位数");
            } else if (str_change_pwd_ed_new_pwd
                    .equals(str_change_pwd_ed_new_pwd_again)) {
                // Both new entries are equal here, so sending the repeated one is the same as
                // sending the first.
                try2ChangePwd(str_origin_pwd, str_change_pwd_ed_new_pwd_again);
            } else {
                ToastUtils.showMsg(ChangePwdActivity.this, "两次密码不一样");
            }

        } else {
            ToastUtils.showMsg(ChangePwdActivity.this, "请输入填入完整信息");
        }
    }

    @Click
    public void actionbar_ll_back() {
        finish();
    }

    public void try2ChangePwd(String old_pwd, String new_pwd) {
        // Form fields: op selects the operation, and id and token are read from the stored login
        // through dbHelper.
        RequestParams params = new RequestParams();
        params.add("op", "modifypw");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        params.add("old", old_pwd);
        params.add("new", new_pwd);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ChangePwdActivity.this, "https://api.rental.example/user.php",
                params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Decodes the body with the platform's default charset before JSON parsing.
                String result = new String(responseBody);
                System.out.println(result);

                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    int msg = object.optInt("msg");
                    System.out.println(msg);
                    // Only code 1 counts as success and closes the screen after a toast; any other
                    // code shows the server's msg text.
                    if (code == 1) {
                        ToastUtils.showMsg(ChangePwdActivity.this, "修改密码成功");
                        finish();
                    } else {
                        ToastUtils.showMsg(ChangePwdActivity.this, object.optString("msg"));
                    }

                    hideProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("更新中...");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                hideProgressDialog();
                ToastUtils.showMsg(ChangePwdActivity.this,
                        getString(R.string.netWorkError));
            }
        });
    }

    /**
     * Main-thread EventBus subscriber: "logout" finishes this screen, while "confict" starts
     * MainActivity_ without finishing this one.
     */
    public void onEventMainThread(EventBusNotice notice) {
        if (notice.getNoticeType().equals("logout")) {
            finish();
        } else if (notice.getNoticeType().equals("confict")) {
            Intent intent = new Intent(this, MainActivity_.class);// 回到主界面
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
