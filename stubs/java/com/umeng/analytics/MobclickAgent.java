// Stand-in of the Umeng analytics SDK (com.umeng.analytics.MobclickAgent) for the build here:
// nothing is counted or sent; the calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * These calls do nothing here, unlike Umeng, which records the session start on resume and its
	 * end on pause.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
