/*
 * Replacement for the mslibs density helper, written from the app's calls: dp to pixels.
 */
package com.mslibs.utils;

import android.content.Context;

public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
