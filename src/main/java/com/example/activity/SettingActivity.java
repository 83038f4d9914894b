/*
 * Shows the settings screen and handles its entries: back, logout, about, change password, edit
 * profile and phone confirmation, each opening the matching activity. initView hides the right
 * action-bar button, sets the title and shows the confirmation entry only when the stored user's
 * member type is "1". Logout runs in an AsyncTask that clears the local tables, broadcasts
 * "logout" over EventBus, signs out of the chat service and then opens the register and login
 * screens. EventBus notices keep this screen in step with phone confirmations, logouts and
 * conflicts raised elsewhere.
 */
package com.example.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.example.bean.EventBusNotice;
import com.example.database.DBHelper;
import com.example.database.UserInfo;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;

/**
 * 设置界面
 */
@EActivity(R.layout.activity_setting)
@NoTitle
public class SettingActivity extends BaseActivity {
	@ViewById
	TextView actionbar_tv_title;
	@ViewById
	Button setting_btn_lognout;
	@ViewById
	RelativeLayout setting_rl_edit_userinfo;
	@ViewById
	RelativeLayout setting_rl_changePwd;
	@ViewById
	LinearLayout setting_No_comfirm_ll_msg;
	@ViewById
	LinearLayout setting_ll_about;
	@ViewById
	ImageView actionbar_iv_back;
	@ViewById
	ImageView actionbar_iv_rightBtn;
	@AfterViews
	public void initView() {
		EventBus.getDefault().register(this);
		dbHelper=DBHelper.getInstance(getApplicationContext());
		actionbar_iv_rightBtn.setVisibility(View.GONE);
		actionbar_tv_title.setText(getString(R.string.str_setting));
		// initView assumes a record exists for the current UID and that its member type is
		// non-null; otherwise the equals call below throws.
		UserInfo userInfo=dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
		if (userInfo.getMember_type().equals("1")) {//未认证
			setting_No_comfirm_ll_msg.setVisibility(View.VISIBLE);
		} else {
			setting_No_comfirm_ll_msg.setVisibility(View.GONE);
		}
	}
	/**
	 * 返回按钮
	 */
	@Click({R.id.actionbar_ll_back})
	public void actionbar_ll_back() {
		finish();
	}
	/**
	 * 注销操作
	 */
	@Click
	public void setting_btn_lognout() {
		new LogoutTask().execute();
	}
	class LogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("注销中...");
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; the "logout" notice posted next is delivered to every
			// registered onEventMainThread on the main thread, this activity's own included.
			deleteAllNotes();
			EventBus.getDefault().post(new EventBusNotice("logout"));
			EMChatManager.getInstance().logout();//注销环信
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgressDialog();
			Intent intent1=new Intent(SettingActivity.this, RegisterActivity_.class);
			Intent intent2=new Intent(SettingActivity.this, LoginActivity_.class);
			// startActivities stacks the intents in order, so LoginActivity_ is shown on top with
			// RegisterActivity_ beneath it for Back.
			startActivities(new Intent[]{intent1,intent2});
			finish();
		}
	}
	/**
	 * Clears every local table this screen knows of, so the next user starts with no stored
	 * application, profile, listing or chat-contact data.
	 */
	private void deleteAllNotes() {
		dbHelper.delete_ApplicationInfo();
		dbHelper.delete_UserInfoTable();
		dbHelper.delete_myReleaseHomeInfo();
		dbHelper.delete_homeInfoList();
		dbHelper.delete_ChooseInfo();
		dbHelper.delete_User_Id_Nick_Headimg();
	}
	/**
	 * 关于的按钮
	 */
	@Click
	public void setting_ll_about() {
		Intent intent=new Intent(SettingActivity.this, AboutActivity_.class);
		startActivity(intent);
	}
	/**
	 * 修改密码
	 */
	@Click
	public void setting_rl_changePwd() {
		Intent intent=new Intent(SettingActivity.this, ChangePwdActivity_.class);
		startActivity(intent);
	}
	/**
	 * 修改个人信息
	 */
	@Click
	public void setting_rl_edit_userinfo() {
		Intent intent=new Intent(SettingActivity.this, EditUserInfoActivity_.class);
		startActivity(intent);
	}
	/**
	 * 跳转到短信验证界面
	 */
	@Click
	public void setting_No_comfirm_ll_msg() {
		Intent intent=new Intent(SettingActivity.this, ConfirmPhoneActivity_.class);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		// "smsConfirm_succes" hides the confirmation entry once the phone has been confirmed on
		// another screen.
		if (eventBusNotice.getNoticeType().equals("smsConfirm_succes")) {
			setting_No_comfirm_ll_msg.setVisibility(View.GONE);
		} else if (eventBusNotice.getNoticeType().equals("logout")) {
			finish();
		} else if(eventBusNotice.getNoticeType().equals("confict")) {
			//其他地方登录提醒
			Intent intent=new Intent(SettingActivity.this, MainActivity_.class);
			startActivity(intent);
		}
	}
}
