/*
 * Entry screen that routes to one of three paths. The phone button opens RegisterPhoneActivity.
 * The WeChat row starts the inherited loginWithWeChart flow. The login link opens LoginActivity.
 * The screen closes itself on a LOGOUT or LOGIN_SUCCESS notice, so it does not remain under the
 * app once sign-in completes.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;

import com.wellaren.eventbusBean.EventBusNotice;
import com.jalmetec.wellaren.R;

/**
 * 注册 首发登陆界面
 */
public class RegisterActivity extends WeCharBasetActivity
		implements
			Handler.Callback,
			PlatformActionListener,
			View.OnClickListener {
	private Button mRegister_btn_phoneRegister;
	private LinearLayout mRegister_ll_weChartRegister;
	private TextView mRegister_tv_login;

	private void bindViews() {
		mRegister_btn_phoneRegister = (Button) findViewById(R.id.register_btn_phoneRegister);
		mRegister_ll_weChartRegister = (LinearLayout) findViewById(R.id.register_ll_weChartRegister);
		mRegister_tv_login = (TextView) findViewById(R.id.register_tv_login);

		mRegister_btn_phoneRegister.setOnClickListener(this);
		mRegister_ll_weChartRegister.setOnClickListener(this);
		mRegister_tv_login.setOnClickListener(this);
	}

	@Override
	void initView() {
		// Hands this activity to the WeChat base class before any click can reach
		// loginWithWeChart.
		super.setContext(this);
		bindViews();
	}

	public void register_btn_phoneRegister() {
		Intent intent = new Intent(RegisterActivity.this,
				RegisterPhoneActivity.class);
		// RegisterPhoneActivity compares this extra with str_wechart_register. The phone value
		// makes it skip reading and forwarding WeChat profile extras.
		intent.putExtra("register_type", getString(R.string.str_phone_register));
		startActivity(intent);
	}

	public void register_ll_weChartRegister() {
		super.loginWithWeChart();
	}

	public void register_tv_login() {
		Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
		startActivity(intent);
	}


	public void onEventMainThread(EventBusNotice eventBusNotice) {
		if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
			finish();
		} else if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGIN_SUCCESS) {
			finish();
		}
	}

	@Override
	int getWechart_op_type() {
		// The operation type the WeChat base class asks for through this override; this screen
		// reports registration.
		return TYPE_WECHART_REGISTER;
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_register_or_login;
	}

	@Override
	boolean hasEventBus() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_btn_phoneRegister :
				register_btn_phoneRegister();
				break;
			case R.id.register_ll_weChartRegister :
				register_ll_weChartRegister();
				break;
			case R.id.register_tv_login :
				register_tv_login();
				break;
		}
	}
}
