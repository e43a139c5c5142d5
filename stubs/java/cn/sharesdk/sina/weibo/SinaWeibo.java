/*
 * Stand-in for the sign-in and share services: the SinaWeibo platform. Its identity is one of the
 * stand-in settings listed in cn.sharesdk.framework.Platform. Written from the app's calls:
 * new SinaWeibo(Context) (sign-in) and NAME.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getId() {
		return 1;
	}

	@Override
	protected void fillIdentity(PlatformDb db) {
		db.put("userID", "weibo-uid-3001");
		db.put("token", "weibo-token-3001");
		db.put("nickname", "微博用户");
		db.put("gender", "m");
		db.put("icon", "");
	}
}
