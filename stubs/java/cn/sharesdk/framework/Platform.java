/*
 * Stand-in for the sign-in and share services: a platform (QQ, QZone, Wechat, WechatMoments,
 * SinaWeibo). There is no such service here. authorize() completes at once, on the main thread,
 * with the platform's fixed stand-in identity (its settings, below), calling the listener's
 * onComplete(platform, ACTION_USER_INFOR, user info); a share through OnekeyShare completes with
 * onComplete(platform, ACTION_SHARE, {text, title, url, ...}). Nothing is ever cancelled or fails.
 * The account store (getDb) lives in memory, per platform object.
 *
 * Stand-in settings: the identity each platform signs in with (PlatformDb keys in brackets)
 *   QQ            userID/openid "qq-openid-1001", token "qq-token-1001", pay_token "qq-paytoken-1001",
 *                 pf "openmobile_android", nickname "QQ用户", gender "m"
 *   QZone         the same identity as QQ
 *   Wechat        userID/openid "wx-openid-2001", unionid "wx-unionid-2001", token "wx-token-2001",
 *                 nickname "微信用户", gender "m"
 *   WechatMoments the same identity as Wechat
 *   SinaWeibo     userID "weibo-uid-3001", token "weibo-token-3001", nickname "微博用户", gender "m"
 * The icon is empty for all. getName() returns the class's NAME constant itself.
 *
 * Written from the app's calls: ACTION_USER_INFOR, getName(), getId(), isValid(),
 * removeAccount(boolean), setPlatformActionListener, SSOSetting(boolean), authorize(), getDb(),
 * and the nested ShareParams (getText, setText).
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	protected final Context context;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(Context context) {
		this.context = context;
		this.db = new PlatformDb(getName());
	}

	public abstract String getName();

	public abstract int getId();

	/** Puts the stand-in identity of this platform into its store. */
	protected abstract void fillIdentity(PlatformDb db);

	public PlatformDb getDb() {
		return db;
	}

	/** True while the store holds a signed-in account. */
	public boolean isValid() {
		return db.isValid();
	}

	public void removeAccount(boolean removeCookie) {
		db.removeAccount();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformActionListener getPlatformActionListener() {
		return listener;
	}

	/** true: no single sign-on through the platform's app. The stand-in has none either way. */
	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	/** Signs in with the stand-in identity and reports it to the listener on the main thread. */
	public void authorize() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				fillIdentity(db);
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("id", db.getUserId());
				userInfo.put("nickname", db.getUserName());
				userInfo.put("gender", db.getUserGender());
				userInfo.put("icon", db.getUserIcon());
				PlatformActionListener l = listener;
				if (l != null)
					l.onComplete(Platform.this, ACTION_USER_INFOR, userInfo);
			}
		});
	}

	/** Shares to this platform: reports completion to the listener on the main thread. */
	public void share(final ShareParams params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> res = new HashMap<String, Object>(params.values);
				PlatformActionListener l = listener;
				if (l != null)
					l.onComplete(Platform.this, ACTION_SHARE, res);
			}
		});
	}

	/** What is shared: text, title, title link, image link, link. */
	public static class ShareParams {
		final Map<String, Object> values = new LinkedHashMap<String, Object>();

		public ShareParams() {
		}

		public String getText() {
			return (String) values.get("text");
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public String getTitle() {
			return (String) values.get("title");
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public String getUrl() {
			return (String) values.get("url");
		}

		public void setUrl(String url) {
			values.put("url", url);
		}
	}
}
