// Stand-in of the ShareSDK OnekeyShare (cn.sharesdk.onekeyshare.OnekeyShare) for the build here:
// show(...) shares the content to WeChat Moments at once (no platform list); the content is then
// ShareSDK.getLastShared() and the callback hears the result.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

	private final Platform.ShareParams params = new WechatMoments.ShareParams();
	private PlatformActionListener callback;

	/**
	 * Empty in this stub; in OnekeyShare it turns off single sign-on through the client app when
	 * authorising.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setSilent(boolean silent) {
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setImagePath(String imagePath) {
		params.setImagePath(imagePath);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Platform platform = new WechatMoments(context);
		platform.setPlatformActionListener(callback);
		platform.share(params);
	}
}
