/*
 * Stand-in for the sign-in and share services: the WechatMoments platform, with the identity of Wechat (one of
 * the stand-in settings listed in cn.sharesdk.framework.Platform). Written from the app's calls:
 * new WechatMoments(Context) (made by OnekeyShare) and NAME.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

public class WechatMoments extends Wechat {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public int getId() {
		return 4;
	}
}
