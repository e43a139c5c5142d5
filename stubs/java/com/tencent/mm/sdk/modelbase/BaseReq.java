/*
 * Stand-in for the billing service (WeChat Pay): the base of the requests sent to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
