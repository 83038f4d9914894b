/*
 * Gives the start of sign-up with two routes: phone registration, which opens
 * RegisterPhoneActivity_, and WeChat registration, which goes through the WeChartActivity base
 * class. A link also leads to the login screen. The activity subscribes to EventBus after its
 * views are bound and closes on "logout" or "login_success", so it leaves the back stack once
 * another screen finishes the sign-in.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Handler;

import cn.sharesdk.framework.PlatformActionListener;

import com.example.bean.EventBusNotice;
import com.example.database.DBHelper;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;

@EActivity(R.layout.activity_register)
@NoTitle
public class RegisterActivity extends WeChartActivity implements Handler.Callback, PlatformActionListener{
	
	private DBHelper dbHelper;
	
	@AfterViews
	public void initview(){
		EventBus.getDefault().register(this);
		dbHelper=DBHelper.getInstance(getApplicationContext());
		// Hands this activity to the base class; this must happen before loginWithWeChart can be
		// triggered by the WeChat click.
		super.setContext(this);
	}
	
	@Click
	public void register_btn_phoneRegister(){
		Intent intent =new Intent(this,RegisterPhoneActivity_.class);
		// RegisterPhoneActivity compares this extra with the WeChat-register string to choose its
		// flow, so the exact resource string matters.
		intent.putExtra("register_type", getString(R.string.str_phone_register));
		startActivity(intent);
	}
	
	@Click
	public void register_ll_weChartRegister(){
		super.loginWithWeChart();		
	}

	
	@Click
	public void register_tv_login(){
		Intent intent =new Intent(RegisterActivity.this,LoginActivity_.class);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		
	}
	
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		if (eventBusNotice.getNoticeType().equals("logout")) {
			finish();
		}else if(eventBusNotice.getNoticeType().equals("login_success")) {
			// Closes this screen when sign-in completes elsewhere, for example after
			// RegisterPhoneActivity and InputUserInfo_ have finished.
			finish();
		}
	}

	@Override
	int getWechart_op_type() {
		return TYPE_WECHART_REGISTER;
	}

}
