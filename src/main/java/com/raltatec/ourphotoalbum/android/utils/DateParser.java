/*
 * Pulls a date out of free text such as a file name. Runs of digits, dashes and underscores at
 * least eight characters long are tried in order, first as epoch seconds or milliseconds and then
 * against date patterns with optional times. The first plausible candidate is returned, or null if
 * there is none.
 */
package com.raltatec.ourphotoalbum.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a date in a string by collecting runs of digits, dashes and underscores
 * and matching them as epoch timestamps or against known date patterns
 */
public final class DateParser {

	/**
	 * 365 * 3 gives 1095 days back; together with MAX_FUTURE_MILLIS this bounds the window that
	 * isPlausible accepts.
	 */
	private static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(365 * 3);
	private static final long MAX_FUTURE_MILLIS = TimeUnit.DAYS.toMillis(1);
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd", "yyyyMMdd" };
	private static final String[] TIME_PATTERNS = { "HH-mm-ss_SSS", "HH-mm-ss",
			"HHmmssSSS", "HHmmss" };
	private static final String[] SEPARATORS = { "_", "-", " " ,""};

	public static Date parseDate(String input) {
		Matcher matcher = Pattern.compile("([\\d-_]+)").matcher(input);
		List<String> parts = new ArrayList<>();
		while (matcher.find()) {
			// Trims separators at the ends, so "_12345678-" becomes "12345678" before the
			// eight-character minimum is checked.
			String s = matcher.group().replaceAll("^[-_]+|[-_]+$", "");
			if (s.length() >= 8) {
				parts.add(s);
			}
		}
		for (String s : parts) {
			Date date = null;
			if ((s.indexOf('-') == -1 && s.indexOf('_') == -1)) {
				
				if (s.length() == 10) { // precise to second
					// A 10-digit run is read as epoch seconds and scaled by 1000; an implausible
					// stamp falls through to the pattern checks.
					Date stamp = new Date(Long.parseLong(s) * 1000);
					if (isPlausible(stamp)) return stamp;
				} else if (s.length() == 13) { //precise to millisecond
					Date stamp = new Date(Long.parseLong(s));
					if (isPlausible(stamp)) return stamp;
				}
			}
					
			for (String datePattern : DATE_PATTERNS) {
				Date dateOnly = parseDateWithPattern(s, datePattern);
				if (dateOnly != null) {
					// Time patterns are tried longest first because parse stops at the end of the
					// pattern and ignores remaining text, so a shorter form would also match and
					// lose the milliseconds.
					for (String timePattern : TIME_PATTERNS) {
						for (String sep : SEPARATORS) {
							Date datePlusTime = parseDateWithPattern(s, datePattern + sep
									+ timePattern);
							if (datePlusTime != null) {
								date = datePlusTime;
								System.out.println(datePattern + sep + timePattern);
								break;
							}
						}
						if (date != null) {
							break;
						}
					}
				}
				if (date == null && dateOnly != null) {
					date = dateOnly;
					System.out.println(datePattern);
				}
				if (date != null)
					break;
			}
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	private static Date parseDateWithPattern(String input, String pattern) {
		Date date;
		SimpleDateFormat format = new SimpleDateFormat(
				pattern);
		// GMT makes the digits read as UTC, and non-lenient mode rejects out-of-range fields such
		// as month 13 instead of rolling them over.
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		format.setLenient(false);
		try {
			date = format.parse(input);
			if (!isPlausible(date)) {
				date = null;
			}
		} catch (ParseException e) {
			date = null;
		}
		return date;
	}

	//Disregard ages that are too old and in future
	private static boolean isPlausible(Date date) {
		return date != null
				&& (System.currentTimeMillis() - MAX_AGE_MILLIS) <= date.getTime()
				&& date.getTime() <= (MAX_FUTURE_MILLIS + System.currentTimeMillis());
	}
}
