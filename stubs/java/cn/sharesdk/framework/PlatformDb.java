// Stand-in of the ShareSDK (cn.sharesdk.framework) for the build here: the account data a platform
// keeps after a user authorised the app.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

	private final HashMap<String, String> data = new HashMap<String, String>();

	public String get(String key) {
		return data.get(key);
	}

	public void put(String key, String value) {
		data.put(key, value);
	}

	public String getToken() {
		return data.get("token");
	}

	public String getUserId() {
		return data.get("userID");
	}

	public String getUserName() {
		return data.get("nickname");
	}

	public String getUserIcon() {
		return data.get("icon");
	}

	/** "m", "f", or null when unknown */
	public String getUserGender() {
		return data.get("gender");
	}

	void clear() {
		data.clear();
	}
}
