/*
 * Stand-in for the sign-in and share services: the QZone platform, with the identity of QQ (one of
 * the stand-in settings listed in cn.sharesdk.framework.Platform). Written from the app's calls:
 * new QZone(Context) (made by OnekeyShare) and NAME.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;

public class QZone extends QQ {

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
}
