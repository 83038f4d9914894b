/*
 * Reads the app's own versionName from the PackageManager.
 */
package com.wellaren.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtils {

	/** the app's versionName, "" when it has none */
	public static String getVerName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup returns the same empty string as a missing versionName.
			return "";
		}
	}
}
