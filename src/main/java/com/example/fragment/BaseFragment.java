/*
 * Base fragment that gives subclasses a shared progress dialog and reports page start and end to
 * Umeng analytics on resume and pause.
 */
package com.example.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.example.activity.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.jalmetec.wellaren.R;

/**
 * 设置fragment界面ProgressDialog显示
 */
public class BaseFragment extends Fragment {
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is created here, so showProgressDialog and hideProgressDialog need onCreate
		// to have run first.
		progressDialog = new MyProgressDialog(getActivity(),R.style.DialogStyle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every subclass reports the same page name, and onPause pairs it with onPageEnd.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	protected void showProgressDialog(String msg) {
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		progressDialog.dismiss();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

}
