/*
 * Settings screen where each row opens another activity and the log-out button clears local data
 * and the chat session, then restarts at the register and login screens. initView runs the parent
 * setup, binds the views, sets the title and shows the phone-confirmation row only when the stored
 * user's member type is "1". onClick routes clicks by view id to one method per row. LOGOUTTask
 * shows a progress dialog, then in the background deletes local data, posts LOGOUT on EventBus and
 * logs out of chat, and finally opens the register and login activities and finishes.
 * onEventMainThread hides the confirmation row on SMSCONFIRM_SUCCES and reacts to LOGOUT and
 * CONFICT.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatManager;
import com.wellaren.database.UserInfo;
import com.wellaren.eventbusBean.EventBusNotice;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActionBarActivity implements View.OnClickListener {

    private RelativeLayout mSetting_rl_changePwd;
    private RelativeLayout mActivity_about_rl_advise;
    private RelativeLayout mSetting_ll_about;
    private Button mSetting_btn_lognout;
    /**
     * Confirmation row, visible only while member type is "1"; SMSCONFIRM_SUCCES hides it without
     * re-reading the user.
     */
    private LinearLayout mSetting_No_comfirm_ll_msg;
    private RelativeLayout mSetting_rl_edit_userinfo;
    private RelativeLayout mSetting_ll_tag;

    private void bindViews() {
        mSetting_No_comfirm_ll_msg = (LinearLayout) findViewById(R.id.setting_No_comfirm_ll_msg);
        mSetting_rl_edit_userinfo = (RelativeLayout) findViewById(R.id.setting_rl_edit_userinfo);
        mSetting_ll_tag= (RelativeLayout) findViewById(R.id.setting_ll_tag);
        mSetting_rl_changePwd = (RelativeLayout) findViewById(R.id.setting_rl_changePwd);
        mActivity_about_rl_advise = (RelativeLayout) findViewById(R.id.activity_about_rl_advise);
        mSetting_ll_about = (RelativeLayout) findViewById(R.id.setting_ll_about);
        mSetting_btn_lognout = (Button) findViewById(R.id.setting_btn_lognout);
        mSetting_ll_about.setOnClickListener(this);
        mSetting_btn_lognout.setOnClickListener(this);
        mSetting_ll_tag.setOnClickListener(this);
        mActivity_about_rl_advise.setOnClickListener(this);
        mSetting_rl_changePwd.setOnClickListener(this);
        mSetting_rl_edit_userinfo.setOnClickListener(this);
        mSetting_No_comfirm_ll_msg.setOnClickListener(this);
    }

    @Override
    void initView() {
        // The parent's setup runs before the views are bound and the title is set.
        super.initView();
        bindViews();
        initView2();
    }

    public void initView2() {
        setActionBar_Title(R.string.str_setting);
        // Reads the stored user for the current UID; the record and its member type must be
        // non-null here, since equals is called on the member type.
        UserInfo userInfo = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
        if (userInfo.getMember_type().equals("1")) {
            mSetting_No_comfirm_ll_msg.setVisibility(View.VISIBLE);
        } else {
            mSetting_No_comfirm_ll_msg.setVisibility(View.GONE);
        }
    }

    public void mSetting_btn_lognout() {
        // The logout work runs in LOGOUTTask so the database delete and chat logout stay off the
        // UI thread.
        new LOGOUTTask().execute();
    }
    public void mSetting_ll_tag() {
        Intent intent=new Intent(SettingActivity.this,TagActivity.class);
        startActivity(intent);
    }

    public void activity_about_rl_advise() {
        Intent intent = new Intent(this, NoteActivity.class);
        // Passes "type" with value 3 to NoteActivity.
        intent.putExtra("type", 3);
        startActivity(intent);
    }

    private void deleteAllNotes() {
        // Called from LOGOUTTask.doInBackground, so it runs on a background thread.
        dbHelper.delete_all_data();
    }

    public void mSetting_ll_about() {
        Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    public void mSetting_rl_changePwd() {
        Intent intent = new Intent(SettingActivity.this, ChangePwdActivity.class);
        startActivity(intent);
    }

    public void mSetting_rl_edit_userinfo() {
        Intent intent = new Intent(SettingActivity.this, EditUserInfoActivity.class);
        startActivity(intent);
    }

    public void mSetting_No_comfirm_ll_msg() {
        Intent intent = new Intent(SettingActivity.this, ConfirmPhoneActivity.class);
        startActivity(intent);
    }

    /**
     * LOGOUT finishes this screen, so the LOGOUT that LOGOUTTask posts reaches it here as well;
     * CONFICT opens MainActivity without finishing this one.
     */
    public void onEventMainThread(EventBusNotice eventBusNotice) {
        if (eventBusNotice.getNoticeCode() == EventBusNotice.SMSCONFIRM_SUCCES) {
            mSetting_No_comfirm_ll_msg.setVisibility(View.GONE);
        } else if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
            finish();
        } else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT) {
            Intent intent=new Intent(this,MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_ll_about:
                mSetting_ll_about();
                break;
            case R.id.setting_btn_lognout:
                mSetting_btn_lognout();
                break;
            case R.id.activity_about_rl_advise:
                activity_about_rl_advise();
                break;
            case R.id.setting_rl_changePwd:
                mSetting_rl_changePwd();
                break;
            case R.id.setting_rl_edit_userinfo:
                mSetting_rl_edit_userinfo();
                break;
            case R.id.setting_No_comfirm_ll_msg:
                mSetting_No_comfirm_ll_msg();
                break;
            case R.id.setting_ll_tag:
                mSetting_ll_tag();
                break;
        }
    }

    /**
     * The steps run in this order: onPreExecute on the UI thread, doInBackground on a worker
     * thread, then onPostExecute back on the UI thread.
     */
    class LOGOUTTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            deleteAllNotes();
            // Sent after the local data is deleted; subscribers with a LOGOUT branch, such as this
            // activity's handler, finish their screens.
            EventBus.getDefault().post(new EventBusNotice(EventBusNotice.LOGOUT));
            EMChatManager.getInstance().logout();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
            Intent intent = new Intent(SettingActivity.this, RegisterActivity.class);
            Intent intent1 = new Intent(SettingActivity.this, LoginActivity.class);
            Intent[] intents = {intent, intent1};
            // startActivities stacks them in array order, so LoginActivity is on top and going
            // back from it lands on RegisterActivity.
            startActivities(intents);
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.string_logout);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    boolean hasEventBus() {
        return true;
    }
}
