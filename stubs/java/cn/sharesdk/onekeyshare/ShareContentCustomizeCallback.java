/*
 * Stand-in for the sign-in and share services: lets the caller change what is shared to the chosen
 * platform just before it is shared. Written from the app's anonymous implementation.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
