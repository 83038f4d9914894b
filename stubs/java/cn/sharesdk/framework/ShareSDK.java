// Stand-in of the ShareSDK (cn.sharesdk.framework.ShareSDK) for the build here: gives the platforms and
// keeps what was shared last, for a test to read (getLastShared()).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Context appContext;
	private static Platform.ShareParams lastShared;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void stopSDK() {
		appContext = null;
	}

	/** the platform of that name, or null for a name it does not know */
	public static Platform getPlatform(String name) {
		// Only the two WeChat platforms are known in this stub; ShareSDK gives every platform it
		// is set up with.
		if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(appContext);
		}
		if (Wechat.NAME.equals(name)) {
			return new Wechat(appContext);
		}
		return null;
	}

	/** the content shared last, null when nothing was shared */
	public static synchronized Platform.ShareParams getLastShared() {
		return lastShared;
	}

	static synchronized void keepShare(Platform.ShareParams params) {
		lastShared = params;
	}
}
