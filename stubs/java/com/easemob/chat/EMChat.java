/*
 * Stand-in of the EaseMob chat SDK for the build here (the SDK is not served): the entry point the
 * application starts. The work is done by EMChatManager.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** Called once when the process starts: the chat begins logged out, with no conversations. */
	public void init(Context context) {
		EMChatManager.getInstance().init(context.getApplicationContext());
	}

	public void setDebugMode(boolean debugMode) {
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().isLoggedIn();
	}
}
