/*
 * Stand-in for the billing service (WeChat Pay): WeChat is not installed here, so the API level is
 * 0 and no request can be sent (no payment is ever made). Written from the app's call
 * createWXAPI(Context, String appId).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
