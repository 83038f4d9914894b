/*
 * Screen that shows the activity_otheruser layout with no view logic of its own. It only reacts to
 * bus notices: LOGOUT closes it, and CONFICT opens MainActivity on top while this screen stays in
 * the stack.
 */
package com.wellaren.activity;

import android.content.Intent;

import com.wellaren.eventbusBean.EventBusNotice;
import com.jalmetec.wellaren.R;

public class OtherUserInfo extends BaseActionBarActivity {

	public void onEventMainThread(EventBusNotice eventBusNotice) {
		if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
			finish();
		} else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT) {
			Intent intent = new Intent(OtherUserInfo.this, MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_otheruser;
	}

	@Override
	boolean hasEventBus() {
		return true;
	}
}
