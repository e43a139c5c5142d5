/*
 * Stand-in for the billing service (Alipay): no payment is ever made here. pay() answers at once
 * that the user cancelled: resultStatus={6001};memo={用户取消};result={} (success would be 9000).
 * Written from the app's calls: PayTask(Activity), pay(String orderInfo, boolean showLoading).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The answer of every payment: cancelled, so unpaid. */
	public static final String UNPAID_RESULT = "resultStatus={6001};memo={用户取消};result={}";

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Blocks until the payment ends (here at once) and returns its result string. */
	public String pay(String orderInfo, boolean showLoading) {
		return UNPAID_RESULT;
	}
}
