package com.solnomex.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts as the server sends them, "yyyy-MM-dd HH:mm:ss" (a bare "yyyy-MM-dd" is read as its
 * midnight), and the differences between them.
 */
public class TimeUtil {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getNowTime() {
		return new SimpleDateFormat(FORMAT, Locale.CHINA).format(new Date());
	}

	/** Milliseconds from start to end (negative when end is earlier); 0 if either can't be read. */
	public static long getDifferenceTime(String start, String end) {
		Date s = parse(start);
		Date e = parse(end);
		if (s == null || e == null) {
			return 0;
		}
		return e.getTime() - s.getTime();
	}

	/**
	 * The time from start to end as "hours-minutes-seconds", e.g. "26-5-9"; hours are not cut at a
	 * day. A past end gives "0-0-0".
	 */
	public static String getDistanceTime(String start, String end) {
		long diff = getDifferenceTime(start, end);
		if (diff < 0) {
			diff = 0;
		}
		long seconds = diff / 1000;
		long hour = seconds / 3600;
		long minute = (seconds % 3600) / 60;
		long second = seconds % 60;
		return hour + "-" + minute + "-" + second;
	}

	/** True when the given time is still ahead of now; false when it has passed or can't be read. */
	public static boolean compareNowTime(String time) {
		Date d = parse(time);
		if (d == null) {
			return false;
		}
		return d.getTime() > System.currentTimeMillis();
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		String t = time.trim();
		try {
			return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(t);
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(t);
			} catch (ParseException e1) {
				return null;
			}
		}
	}
}
