/*
 * Stand-in of the EaseMob chat SDK for the build here (the SDK is not served): told when the chat
 * connection is made and when it is lost (error EMError.CONNECTION_CONFLICT: the same account logged
 * in on another client). The stand-in calls it on the main thread.
 */
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
