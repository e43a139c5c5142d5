/*
 * Stand-in for the billing service (WeChat Pay): the lowest WeChat API level that can pay.
 * Written from the app's use of PAY_SUPPORTED_SDK_INT.
 */
package com.tencent.mm.sdk.constants;

public final class Build {

	public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

	private Build() {
	}
}
