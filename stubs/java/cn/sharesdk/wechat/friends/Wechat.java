// Stand-in of the ShareSDK WeChat platform (cn.sharesdk.wechat.friends.Wechat) for the build here.
// The WeChat account on this "phone" is set by a test: Wechat.setAccount(openid, unionId, name, iconUrl,
// gender, token); with none set (openid null) signing in fails as on a phone without WeChat.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	private static String[] account;

	public Wechat(Context context) {
		super(context);
	}

	/**
	 * The WeChat account the user signs in with (gender "m", "f" or null); openid null: no WeChat.
	 * Also forgets an earlier authorisation.
	 */
	public static synchronized void setAccount(String openid, String unionId, String name,
			String iconUrl, String gender, String token) {
		account = openid == null ? null
				: new String[] { openid, unionId, name, iconUrl, gender, token };
		new Wechat(null).removeAccount(true);
	}

	private static synchronized String[] getAccount() {
		return account;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void showUser(String user) {
		String[] a = getAccount();
		if (a == null) {
			notifyError(ACTION_USER_INFOR, new IllegalStateException("WechatClientNotExistException"));
			return;
		}
		PlatformDb db = getDb();
		db.put("openid", a[0]);
		db.put("userID", a[0]);
		db.put("unionid", a[1]);
		db.put("nickname", a[2]);
		db.put("icon", a[3]);
		db.put("gender", a[4]);
		db.put("token", a[5]);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("openid", a[0]);
		res.put("unionid", a[1]);
		res.put("nickname", a[2]);
		res.put("headimgurl", a[3]);
		res.put("sex", "m".equals(a[4]) ? 1 : "f".equals(a[4]) ? 2 : 0);
		notifyComplete(ACTION_USER_INFOR, res);
	}
}
