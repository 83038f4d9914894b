/*
 * Stand-in of the EaseMob chat SDK for the build here (the SDK is not served). The app has no group
 * chats, so there are no groups to load.
 */
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * The body is empty, so no groups are loaded, unlike the EaseMob SDK, which loads the stored
	 * groups into memory here.
	 */
	public void loadAllGroups() {
	}
}
