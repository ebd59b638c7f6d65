/*
 * Formats dates and times, and parses dates, with fixed patterns. A new SimpleDateFormat is built
 * on each call because that class is not thread-safe, which makes these methods usable from any
 * thread. The default locale and time zone apply.
 */
package com.syledex.core.android.lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The date and time formats the app shows and sends.
 */
public class DateTimeFormat {

	public static final String DATE_PATTERN = "yyyy-MM-dd";
	public static final String TIME_PATTERN = "HH:mm:ss";
	/**
	 * The date and time patterns joined by one space.
	 */
	public static final String DATE_TIME_PATTERN = DATE_PATTERN + " " + TIME_PATTERN;

	public static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_PATTERN).format(date);
	}

	public static String formatTime(Date date) {
		return new SimpleDateFormat(TIME_PATTERN).format(date);
	}

	public static String formatDateTime(Date date) {
		return new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
	}

	public static Date parseDate(String text) {
		try {
			return new SimpleDateFormat(DATE_PATTERN).parse(text);
		} catch (ParseException e) {
			// A bad date surfaces as the unchecked SystemException wrapping the ParseException.
			throw new SystemException(e);
		}
	}
}
