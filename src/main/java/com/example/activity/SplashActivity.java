/*
 * Shows a fading splash screen, then routes the user after a delay. onCreate fades the root layout
 * in over 500 ms and reads the stored ApplicationInfo. A background thread loads chat groups and
 * conversations if the chat client is already logged in, waits, and opens MainActivity_ only when
 * the stored login flag is true, otherwise RegisterActivity_, before finishing.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.example.database.ApplicationInfo;
import com.example.database.DBHelper;
import com.jalmetec.wellaren.R;

public class SplashActivity extends BaseActivity {
	/**
	 * Delay in milliseconds before leaving the splash screen.
	 */
	private static final int sleepTime = 1500;
	private ApplicationInfo applicationInfo;
	private DBHelper dbHelper;
	private LinearLayout splash_ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity);
		dbHelper = DBHelper.getInstance(getApplicationContext());
		splash_ll = (LinearLayout) findViewById(R.id.splash_ll);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation.setDuration(500);
		splash_ll.startAnimation(alphaAnimation);
		applicationInfo = dbHelper.read_ApplicationInfo_From_LastNote();
		//开启一条线程，超过1500ms进入应用
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 开始计时
				long start = System.currentTimeMillis();
				// costTime is taken right after start, before the chat loading, so the sleep below
				// is close to the full 1500 ms and any loading time adds to it.
				long costTime = System.currentTimeMillis() - start;
				// 加载环信的对话信息
				if (EMChat.getInstance().isLoggedIn()) {
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				}
				if (sleepTime - costTime > 0) {
					try {
						Thread.sleep(sleepTime - costTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// A missing ApplicationInfo or a null login flag is handled the same as a
				// logged-out user and leads to RegisterActivity_.
				if (applicationInfo != null) {
					if (applicationInfo.getUserIsLogin() != null) {
						if (applicationInfo.getUserIsLogin()) {
							Intent intent = new Intent(SplashActivity.this,
									MainActivity_.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(SplashActivity.this,
									RegisterActivity_.class);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(SplashActivity.this,
								RegisterActivity_.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(SplashActivity.this,
							RegisterActivity_.class);
					startActivity(intent);
				}
				finish();
			}
		}).start();
	}
	@Override
	protected void onStart() {
		super.onStart();

	}

}
