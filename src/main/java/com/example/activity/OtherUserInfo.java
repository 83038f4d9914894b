/*
 * Shows the activity_otheruser layout with no title bar and no other logic. It stays registered
 * with EventBus from onCreate to onDestroy, so a "logout" notice closes it and a "confict" notice
 * opens MainActivity_ over it.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.example.bean.EventBusNotice;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

public class OtherUserInfo extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the title bar can no longer be
		// removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_otheruser);
				
		EventBus.getDefault().register(this);
	}
	
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		if (eventBusNotice.getNoticeType().equals("logout")) {
			finish();
		} else if (eventBusNotice.getNoticeType().equals("confict")) {
			Intent intent = new Intent(this, MainActivity_.class);
			startActivity(intent);
		}	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
