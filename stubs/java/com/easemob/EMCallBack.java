/*
 * Stand-in of the EaseMob chat SDK for the build here (the SDK is not served): the result of an
 * asynchronous call (login, sending a message). The stand-in calls it on the main thread.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);
}
