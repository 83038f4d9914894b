/*
 * Produces a per-device identifier cached in a static field, and reports whether an active network
 * exists. The identifier prefers the platform ANDROID_ID; failing that, it reuses or creates a
 * random ID kept in shared preferences under DEVICE_ID.
 */
package com.example.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {
	private static String deviceid = null;
	private static String DEVICE_ID = "DEVICE_ID";
	
	public static String getDeviceID(Context context) {
		// A cached value starting with ND is a generated fallback, so each call retries ANDROID_ID
		// and replaces the fallback once a usable one appears.
		if (deviceid == null || deviceid.startsWith("ND")) {
			if (context != null) {
				String android_id = null;
				try {
					android_id = Settings.Secure.getString(
							context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
				} catch (Exception e) {}
				// Values shorter than nine characters are rejected; a read error swallowed above
				// also leaves android_id null here.
				if (android_id != null && android_id.length() >= 9){
					deviceid = android_id;
				} else if (deviceid == null){
					android_id = SharedPreferencesUtils.getString(context, DEVICE_ID);
					if (android_id == null) {
						// Gives ND plus the 32 hex digits of a UUID with its four hyphens removed,
						// 34 characters in all.
						android_id = newRandomUUID();
						SharedPreferencesUtils.saveString(context, DEVICE_ID, android_id);
					}
					deviceid = android_id;
				}
				return deviceid == null ? "" : deviceid;
			} 
			else {
				return deviceid == null ? "" : deviceid;
			}
		}
		else
			return deviceid;
	}
	
	
	  /**
     * 获得一个UUID
     * 
     * @return String UUID
     */
    private static String newRandomUUID() {
        String uuidRaw = UUID.randomUUID().toString();
        return "ND"+uuidRaw.replaceAll("-", "");
    }

	
	public static boolean isNetWorkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
