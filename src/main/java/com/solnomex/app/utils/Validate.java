package com.solnomex.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Number formatting and installed-app checks.
 */
public class Validate {

	/**
	 * A money amount with two decimals, rounded half up, e.g. "12.5" gives "12.50" and "3.456"
	 * gives "3.46". Empty gives "0.00"; text that is not a number comes back unchanged.
	 */
	public static String formatTWO(String value) {
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
			return "0.00";
		}
		try {
			return new BigDecimal(value.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/** True when the app with this package name is installed on the device. */
	public static boolean isAvilible(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
