/*
 * Shows another user's profile. The target user id comes from the host activity's intent, read
 * before delegating to the parent's onCreateView. Both the right button and "myself" mode are off.
 */
package com.wellaren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment_OtherUserInfo extends BaseUserInfoFragment {

	String uid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs first so uid is already set for anything the parent calls while creating the view.
		loadData2();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Push launches carry the id under "user_id", others under "userID"; uid stays null when there
	 * is no intent.
	 */
	private void loadData2() {
		if (getActivity().getIntent() != null) {
			boolean isPush = getActivity().getIntent().getBooleanExtra("isPush", false);
			if (isPush) {
				uid = getActivity().getIntent().getStringExtra("user_id");
			}else {
				uid = getActivity().getIntent().getStringExtra("userID");
			}
		}
	}
	@Override
	public String getUID() {
		return uid;
	}

	@Override
	public boolean showRightButton() {
		return false;
	}
	@Override
	public boolean isMyself() {
		return false;
	}

}
