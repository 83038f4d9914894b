// Stand-in of the ShareSDK (cn.sharesdk.framework) for the build here: a sharing/sign-in platform.
// Results reach the PlatformActionListener later, on the main thread. A share is kept by ShareSDK
// (ShareSDK.getLastShared()) and completes.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	/** the authorised accounts, by platform name (kept for the process, as a phone keeps them) */
	private static final HashMap<String, PlatformDb> DBS = new HashMap<String, PlatformDb>();

	protected final Context context;
	private PlatformActionListener listener;

	public Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public PlatformDb getDb() {
		synchronized (DBS) {
			PlatformDb db = DBS.get(getName());
			if (db == null) {
				db = new PlatformDb();
				DBS.put(getName(), db);
			}
			return db;
		}
	}

	/** true while an authorised account is kept */
	public boolean isValid() {
		String token = getDb().getToken();
		return token != null && token.length() > 0;
	}

	/**
	 * removeCookie is ignored in this stub, which only clears the kept account data; in ShareSDK,
	 * true also clears the platform's web cookies.
	 */
	public void removeAccount(boolean removeCookie) {
		getDb().clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** true: no single sign-on with the client app (both ways end alike here) */
	public void SSOSetting(boolean disable) {
	}

	/** authorises if needed and fetches the user's data; here only platforms that sign in support it */
	public void showUser(String account) {
		notifyError(ACTION_USER_INFOR, new UnsupportedOperationException(getName() + " gives no user data"));
	}

	public void share(ShareParams params) {
		ShareSDK.keepShare(params);
		notifyComplete(ACTION_SHARE, new HashMap<String, Object>());
	}

	protected void notifyComplete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}

	protected void notifyError(final int action, final Throwable t) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onError(Platform.this, action, t);
			}
		});
	}

	/** what is shared */
	public static class ShareParams {
		private String text, title, url, imageUrl, imagePath;
		private Bitmap imageData;
		private int shareType;

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String getText() {
			return text;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}
	}
}
