/*
 * Stand-in for the billing service (WeChat Pay): the link to the WeChat app. Written from the
 * app's calls: getWXAppSupportAPI(), sendReq(BaseReq).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** The API level of the installed WeChat; 0 when it is not installed. */
	int getWXAppSupportAPI();

	/** Hands the request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);
}
