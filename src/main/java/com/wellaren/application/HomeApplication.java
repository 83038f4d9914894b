/*
 * Application entry point that keeps a static context and initializes the image loader and
 * ShareSDK in every process of the app. It initializes the Easemob chat SDK only in the process
 * whose name equals the package name. It also holds a lazily built circle avatar display option
 * and the push upload flag.
 */
package com.wellaren.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.Iterator;
import java.util.List;

public class HomeApplication extends Application {
	private static Context application;

	/**
	 * Static and in memory only, so it starts false in every new process; the push receiver sets
	 * it true once the server accepts the push ids.
	 */
	public static boolean isPushDBInfo2server = false;

	private static DisplayImageOptions circleImageOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ShareSDK.initSDK(application);
		// 只在应用主进程中初始化环信sdk
		int pid = android.os.Process.myPid();
		// Application.onCreate runs once per process, so this name check keeps the chat SDK from
		// starting in the app's other processes.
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
				// getApplicationInfo throws for a process name that is not an installed package,
				// such as one with a colon suffix; the catch then skips it, and the method returns
				// null.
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

	/**
	 * 圆形头像的显示配置
	 */
	public static DisplayImageOptions getCircleImageOptions() {
		// Built on the first call and reused afterwards; it caches in memory and on disk and draws
		// images through CircleBitmapDisplayer.
		if (circleImageOptions == null) {
			circleImageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new CircleBitmapDisplayer()).build();
		}
		return circleImageOptions;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static Context getAppContext() {
		return application;
	}

}
