/*
 * Replacement for the mslibs string helpers, written from the app's calls: str2double and str2int
 * parse prices, coordinates and preference values leniently (null, blank or garbage give 0, never an
 * exception; a decimal string such as "17.0" given to str2int is truncated), doubleFormat1 rounds a
 * money amount.
 */
package com.mslibs.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MsStringUtils {

	public static double str2double(String s) {
		if (s == null)
			return 0;
		s = s.trim();
		if (s.length() == 0)
			return 0;
		try {
			double d = Double.parseDouble(s);
			return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int str2int(String s) {
		if (s == null)
			return 0;
		s = s.trim();
		if (s.length() == 0)
			return 0;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// "17.0" and the like: keep the whole part.
			return (int) str2double(s);
		}
	}

	/**
	 * Rounds a money amount half-up to cents, which also drops the binary noise of sums such as
	 * 0.1 + 0.2. Amounts are shown with two decimals, so the cents are kept.
	 */
	public static double doubleFormat1(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d))
			return 0;
		return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}
}
