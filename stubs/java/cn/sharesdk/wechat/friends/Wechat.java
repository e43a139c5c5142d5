/*
 * Stand-in for the sign-in and share services: the Wechat platform. Its identity is one of the
 * stand-in settings listed in cn.sharesdk.framework.Platform. Written from the app's calls:
 * new Wechat(Context) (sign-in) and NAME.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getId() {
		return 3;
	}

	@Override
	protected void fillIdentity(PlatformDb db) {
		db.put("userID", "wx-openid-2001");
		db.put("openid", "wx-openid-2001");
		db.put("unionid", "wx-unionid-2001");
		db.put("token", "wx-token-2001");
		db.put("nickname", "微信用户");
		db.put("gender", "m");
		db.put("icon", "");
	}
}
