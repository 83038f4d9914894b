/*
 * Base for the app's screens, giving them a shared waiting dialog, the database helper and Umeng
 * session hooks. Both the dialog and the helper are created in onCreate, so subclasses may use
 * them only after it runs, and onDestroy dismisses the dialog. Helpers turn login JSON into a
 * UserInfo and store a peer's nickname and head image locally.
 */
package com.example.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.database.DBHelper;
import com.example.database.UserInfo;
import com.example.database.User_Id_Nick_Headimg;
import com.umeng.analytics.MobclickAgent;
import com.jalmetec.wellaren.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity的基类，自身不显示
 * 1. Database operation
 * 2. ProgressDialog show and hide
 * 3. Json
 */
public class BaseActivity extends FragmentActivity {
    // ProgressDialog
    ProgressDialog progressDialog;
    // Database operation
    protected DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init ProgressDialog
        progressDialog = new MyProgressDialog(this, R.style.DialogStyle);
        // Database init
        dbHelper = DBHelper.getInstance(this.getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Hide ProgressDialog
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Current Login User Bean
     */
    public UserInfo getUserInfoBean(String json) {
        // Missing keys fall back to optString's empty string and optInt's 0, and malformed JSON is
        // only printed, so the caller always gets a bean, possibly with default fields.
        UserInfo tBean = new UserInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            tBean.setAvatar(jsonObject.optString("avatar"));
            tBean.setId(null);
            tBean.setMember_type(jsonObject.optString("member_type"));
            tBean.setName(jsonObject.optString("name"));
            tBean.setToken(jsonObject.optString("token"));
            tBean.setUserId(jsonObject.optString("id"));
            tBean.setSex(jsonObject.optInt("sex"));
            tBean.setMember_type(jsonObject.optString("member_type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tBean;
    }

    /**
     * 显示正在等待
     *
     * @param content
     */
    protected void showProgressDialog(String content) {
        progressDialog.setMessage(content);
        progressDialog.show();
    }

    /**
     * 隐藏正在等待
     */
    protected void hideProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * 存储某一对话者的昵称和头像到本地
     *
     * @param uid
     * @param nick
     * @param img
     */
    protected void save_id_nick_img(String uid, String nick, String img) {
        User_Id_Nick_Headimg newBean = dbHelper.read_User_Id_Nick_Headimg(uid);
        // A new bean with a null id is built when uid has no row; otherwise the stored bean keeps
        // its id and only its nick and image change.
        if (null == newBean) { // 新增
            newBean = new User_Id_Nick_Headimg(null, uid, nick, img);
        } else {// 修改
            newBean.setNick(nick);
            newBean.setHeadImg(img);
        }
        dbHelper.addto_User_Id_Name_Headimg(newBean);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so each screen's visible time is reported.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
