/*
 * Stand-in for the sign-in and share services: the share panel. show(Context) shares at once to
 * the platform named by setPlatform; without one it shows a dialog listing 微信好友 (Wechat),
 * 微信朋友圈 (WechatMoments), QQ, QQ空间 (QZone), 新浪微博 (SinaWeibo) and shares to the one chosen
 * (closing the dialog shares nothing and calls nothing). A share runs the
 * ShareContentCustomizeCallback, then completes: the callback's onComplete(platform,
 * Platform.ACTION_SHARE, res) on the main thread, res holding what was shared ("text", "title",
 * "titleUrl", "imageUrl", "url"). Silent mode, theme, dialog mode and SSO are kept and change
 * nothing. Written from the app's calls: the setters below and show(Context).
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME };
	private static final String[] LABELS = { "微信好友", "微信朋友圈", "QQ", "QQ空间", "新浪微博" };

	private boolean silent;
	private String platform;
	private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
	private boolean dialogMode;
	private boolean ssoDisabled;
	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private ShareContentCustomizeCallback customizeCallback;
	private PlatformActionListener callback;

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void setDialogMode() {
		dialogMode = true;
	}

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(final Context context) {
		if (platform != null) {
			share(create(context, platform));
			return;
		}
		if (!(context instanceof Activity)) {
			Log.w("OnekeyShare", "share panel needs an Activity; nothing shared");
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("分享到")
				.setItems(LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						share(create(context, PLATFORMS[which]));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private static Platform create(Context context, String name) {
		if (Wechat.NAME.equals(name))
			return new Wechat(context);
		if (WechatMoments.NAME.equals(name))
			return new WechatMoments(context);
		if (QQ.NAME.equals(name))
			return new QQ(context);
		if (QZone.NAME.equals(name))
			return new QZone(context);
		if (SinaWeibo.NAME.equals(name))
			return new SinaWeibo(context);
		throw new IllegalArgumentException("unknown platform " + name);
	}

	private void share(Platform target) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setText(text);
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setImageUrl(imageUrl);
		params.setUrl(url);
		if (customizeCallback != null)
			customizeCallback.onShare(target, params);
		target.setPlatformActionListener(callback);
		target.share(params);
	}
}
