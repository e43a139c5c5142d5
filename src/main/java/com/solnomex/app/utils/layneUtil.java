package com.solnomex.app.utils;

import java.util.Collection;

/**
 * Small collection helpers.
 */
public class layneUtil {

	/** True when the collection is null or holds nothing. */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
