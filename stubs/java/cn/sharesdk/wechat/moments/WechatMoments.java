// Stand-in of the ShareSDK WeChat Moments platform (cn.sharesdk.wechat.moments.WechatMoments) for the
// build here: share(...) keeps the content (ShareSDK.getLastShared()) and reports completion.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
