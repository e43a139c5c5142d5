/*
 * Stand-in for the sign-in and share services: the QZone platform. Its identity is one of the
 * stand-in settings listed in cn.sharesdk.framework.Platform. Written from the app's calls:
 * new QZone(Context) (made by OnekeyShare) and NAME.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getId() {
		return 2;
	}

	@Override
	protected void fillIdentity(PlatformDb db) {
		db.put("userID", "qq-openid-1001");
		db.put("openid", "qq-openid-1001");
		db.put("token", "qq-token-1001");
		db.put("pay_token", "qq-paytoken-1001");
		db.put("pf", "openmobile_android");
		db.put("nickname", "QQ用户");
		db.put("gender", "m");
		db.put("icon", "");
	}
}
