/*
 * Stand-in for the sign-in and share services' helper: finds the app's resources by name.
 * Written from the app's call getStringRes(Context, String): the id of the string resource of that
 * name in the app's package, 0 when there is none.
 */
package com.mob.tools.utils;

import android.content.Context;

public class R {

	public static int getStringRes(Context context, String name) {
		if (context == null || name == null)
			return 0;
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
