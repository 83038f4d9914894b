/*
 * Stand-in of the EaseMob chat SDK for the build here (the SDK is not served): error codes given to
 * EMCallBack.onError and EMConnectionListener.onDisconnected.
 */
package com.easemob;

public class EMError {
	/** the relay (Constants.SERVER + "/chat.php") could not be reached or answered with an error */
	public static final int UNABLE_CONNECT_TO_SERVER = -1003;
	/** the same account logged in on another client */
	public static final int CONNECTION_CONFLICT = -1014;
}
