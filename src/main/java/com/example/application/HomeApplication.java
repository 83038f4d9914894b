package com.example.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.chat.EMChat;

import java.util.Iterator;
import java.util.List;

public class HomeApplication extends Application {
	private static Context application;

	public static boolean isPushDBInfo2server = false;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		ShareSDK.initSDK(application);
		// 只在应用主进程中初始化环信sdk
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		if (processAppName != null
				&& processAppName.equalsIgnoreCase("com.jalmetec.wellaren")) {
			// 初始化环信sdk
			EMChat.getInstance().init(application);
			// debugmode 设置为true后，就能看到sdk打印的log了
			EMChat.getInstance().setDebugMode(true);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		System.out.println("onTerminate");
		ShareSDK.stopSDK();
	}

	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	public static Context getAppContext() {
		return application;
	}

}
