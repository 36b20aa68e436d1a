/*
 * Static helpers that format the current time, shift dates by whole days or hours, and reformat
 * fixed-width date strings, all built on java.text.SimpleDateFormat and java.util.Calendar.
 * Default patterns, separators, time-zone IDs and messages are not literals: decodeString rebuilds
 * them from the shared byte table each time a helper runs. Each call creates its own formatter and
 * calendar, and no field is ever written, so calls share no mutable state. The four parsing
 * helpers use ParsePosition, which makes bad input produce a null Date rather than a
 * ParseException. Three of them catch the resulting failure and return their input unchanged,
 * while getWeekend lets it propagate.
 */
package com.lordara.inibase.misc;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateUtil {
	/**
	 * Signed deltas read by decodeString; a call walks a contiguous range of it, so changing one
	 * byte alters every string whose range crosses that index.
	 */
	private static final byte[] encodedData = {43, 49, 52, -55, 0, 0, 0, -44, 0, 23, 0, -28, 0, 37, 0, 6, 0, -2, 15, -48, 29, 19,
			-15, 18, -14, 11, -12, -21, 29, -15, 13, -70, 63, -2, 15, -40, 35, -12, -2, 11, -40, 29, 19, -15, -17, 21,
			4, -8, -61, 81, 0, 0, 0, -44, 0, 23, 0, -59, 3, 5, -1, -8, 65, 5, 6, -75, 0, -9, 29, 1, -30, 0, 0, 0, -74,
			30, 0, -30, 53, 0, -2, 15, -41, 8, 1, -16, 29, 19, -15, -61, 1, -9, 0, 29, 1, -30, 12, -1, 8, -17, 13, 2,
			-48, 29, 19, -15, -31, 41, 3, -5, -12, 19, -76, 63, -2, 15, -40, 35, -12, -2, 11, -40, 29, 19, -15, -17, 21,
			4, -8, -61, 81, 0, 0, 0, -44, 0, 23, 0, -59, 3, 58, 9, 3, -5, -12, 19, -75, 0, -9, 29, 1, -30, 6, 7, -2, 15,
			-29, 14, 0, 6, -6, 9, -10, -60, 81, 0, 0, 0, -44, 0, 23, 0, -56, 58, 9, 3, -5, -12, 19, -76, 43, 21, 7, 3,
			2, -75, 3, 64, -11, 13, -7, -6, 6, -2, -60, -9, 29, 1, -30, -2, 15, -48, 29, 19, -15, 18, -14, 11, -12, -21,
			29, -15, 13, -70, 63, -2, 15, -40, 35, -12, -2, 11, -40, 29, 19, -15, -17, 21, 4, -8, -61, 81, 0, 0, 0, -44,
			0, 23, 0, -59, 3, -12, 17, -1, -8, 68, 3, -1, -7, -62, 3, -12, 70, 9, 3, -5, -12, 19, -75, -9, 29, 1, -30,
			-2, 15, -41, 8, 1, -16, 29, 19, -15, -61, 62, 9, 3, -5, -12, 19, -75, -9, 0, 29, 1, -30, 0, -68, 45, 0, 0,
			-45, 89, 0, 0, 0, -89, 7, 32, 6, 7, -45, 12, -1, 8, -17, 13, 2, -48, 29, 19, -15, -17, 37, -9, -11, -61, 63,
			-2, 15, -40, 35, -12, -2, 11, -40, 29, 19, -15, -17, 21, 4, -8, -61, 81, 0, 0, 0, -44, 0, 23, 0, -59, 0, -9,
			29, 1, -30, 12, -1, 8, -17, 13, 2, -48, 29, 19, -15, -17, 37, -9, -11, -61, 63, -2, 15, -40, 35, -12, -2,
			11, -40, 29, 19, -15, -17, 21, 4, -8, -61, 81, 0, 0, 0, -76, 32, 0, -32, 55, 0, -59, 0, -9, 29, 1, -30, -2,
			15, -48, 29, 19, -15, 18, -14, 11, -12, -21, 29, -15, 13, -70, 9, -1, -8, 68, 3, -1, -7, -62, 3, 58, 9, 3,
			-5, -12, 19, -75, -9, 29, 1, -30, 0, 0, 0, -76, 32, 0, -32, 55, 0, 0, -30, 53, 0, -68, 8, 29, 0, 0, -28, 5,
			8, -21, 11, -3, -5, -68, 76, -7, 9, -7, 13, -12, -2, 15, -29, 14, 0, 6, -6, 9, -10, -60, 81, 0, 0, 0, -44,
			0, 23, 0, -56, 58, 9, 3, -5, -12, 19, -76, 30, 47, -9, 0, -67, 3, 64, -11, 13, -7, -6, 6, -2, -60, -9, 29,
			1, -30, 0, -68, 45, 0, 0, -45, 89, 0, 0, 0, -89, 40, 0, -14, 51, 0, -51, 57, 0, -83, 7, 32, 6, 7, -45, 7,
			32, 6, 7, -45, -2, 15, -48, 29, 19, -15, 18, -14, 11, -12, -21, 29, -15, 13, -70, 9, -1, -8, 68, 3, -1, -7,
			-62, 0, -9, 29, 1, -30, 12, -1, 8, -17, 13, 2, -48, 29, 19, -15, -31, 41, 3, -5, -12, 19, -76, 63, -2, 15,
			-40, 35, -12, -2, 11, -40, 29, 19, -15, -17, 21, 4, -8, -61, 81, 0, 0, 0, -44, 0, 23, 0, -28, 0, 37, 0, 6,
			0, -74, 3, 58, 9, 3, -5, -12, 19, -75, 0, -9, 29, 1, -30, 0, 0, 0, -76, 32, 0, -32, 55, 0, -68, 72, 0, -46,
			51, 0, -51, 57, 0, -2, 0, 2, -2, 4, -1, -3, 12, -1, 8, -17, 13, 2, -48, 29, 19, -15, -17, 21, 4, -8, -17,
			37, -9, -11, -61, 63, -2, 15, -40, 35, -12, -2, 11, -40, 29, 19, -15, -17, 21, 4, -8, -61, 81, 0, 0, 0, -44,
			0, 23, 0, -28, 0, 37, 0, 6, 0, -74, 0, -9, 29, 1, -30, 0, 0, 0, -44, 0, 23, 0, -2, 15, -41, 8, 1, -16, 29,
			19, -15, -17, 21, 4, -8, -61, 1, -9, 29, 1, -30, 0, -30, 53, 0, -68, 8, 29, 0, 0, 0, -28, 8, 1, -2, 15, -40,
			35, -12, -2, 11, -40, 29, 19, -15, -17, 21, 4, -8, -61, 62, 9, 3, -5, -12, 19, -75, -9, 29, 1, -30, 45, 0,
			-3, 3, -82, 79, -9, -70, 84, -2, -17, 13, 5, -45, 41, 3, -5, -12, 19, -48, 29, 19, -15, -69, 29, -29, -2,
			15, -41, 8, 1, -16, 29, 19, -15, -17, 21, 4, -8, -61, 62, 9, 3, -5, -12, 19, -75, -9, 29, 1, -30};
  /**
   * Read only by main; decodeString declares a parameter of the same name that shadows it.
   */
  private static int baseValue = 0x4d;

// Rebuilds a string from the table: each character is the running sum of the table deltas.
private static String decodeString(int baseValue, int start, int length) {
	// The table cursor starts at 0x31e minus the argument and is advanced before each read, so the
	// first delta used is at that index plus one.
	baseValue = 0x31e - baseValue;
	// The first character is 0x79 minus the argument, before any delta is added.
	start = 0x79 - start;
	int i = -1;
	// The result holds length + 1 bytes. For example, length 2 gives three characters: the initial
	// value, then that value plus one delta, then plus a second delta. A negative length throws
	// NegativeArraySizeException, and a range running past the table throws
	// ArrayIndexOutOfBoundsException.
	byte ret[] = new byte[length + 1];
	if (encodedData == null) {
		start = baseValue + length;
		i = -1;
	}
	while (true) {
		ret[++i] = (byte)start;
		if (i == length) break;
		baseValue++;
		start += encodedData[baseValue];
	}
	// The two-argument byte constructor uses 0 as the high byte, so each character is the low 8
	// bits of its running sum.
	return new String(ret, 0);
}

	/**
	 * Parses dt with the table pattern, then formats the result with toformat.
	 */
	public static String convertDateFormat(String dt, String toformat) {
		try {

			String fromformat = decodeString(0x5c, encodedData[4], encodedData[0x99]);
			SimpleDateFormat iFormatter = new SimpleDateFormat(fromformat);
			// On a parse failure this returns null, and setTime then throws NullPointerException.
			// An invalid toformat throws IllegalArgumentException. Both are caught, so dt comes
			// back unchanged.
			Date iDate = iFormatter.parse(dt, new ParsePosition(0));

			Calendar cal = Calendar.getInstance();
			cal.setTime(iDate);

			SimpleDateFormat iFormatter2 = new SimpleDateFormat(toformat);

			dt =  iFormatter2.format(cal.getTime());

		} catch (Exception e) {
			// The error is printed after a table prefix; the return below then hands back whatever
			// dt holds.
			System.err.println(decodeString(0x1a, encodedData[2], encodedData[2] >>> 1) + e.getMessage());
		}
		return dt;
	}
	

	public static String convertDateTimeType(String dateTime)
	{
		String yyyy = "";
		String MM = "";
		String dd = "";
		String hh = "";
		String mm = "";
		String ss = "";
		String result = "";

		// A null argument throws NullPointerException here, because this method has no null check,
		// unlike convertDateType and makeDateType.
		if (dateTime.length() == 0){
			return result;
		}

		// The same table string is returned for every wrong-length input in this method,
		// convertDateType and makeDateType.
		if (dateTime.length() != 14){
			return decodeString(350, -encodedData[0x55], encodedData[0x1e]);
		}

		// The input is sliced as yyyyMMddHHmmss with no digit check. For example, 12345678901234
		// splits into 1234, 56, 78, 90, 12 and 34.
		yyyy = dateTime.substring(0, 4);
		MM   = dateTime.substring(4, 6);
		dd   = dateTime.substring(6, 8);
		hh   = dateTime.substring(8, 10);
		mm   = dateTime.substring(10, 12);
		ss   = dateTime.substring(12, 14);

		// Identical calls yield identical separators: one between year, month and day (the same
		// call makeDateType uses), another before the hour, and a third between hour, minute and
		// second.
		result = yyyy + decodeString(0x287, encodedData[0x1c8], encodedData[4])
				+ MM + decodeString(0x287, encodedData[0x1c8], encodedData[4])
				+ dd + decodeString(0x2d8, encodedData[0x123], encodedData[4])
				+ hh + decodeString(0x285, encodedData[0x20], encodedData[4])
				+ mm + decodeString(0x285, encodedData[0x20], encodedData[4])
				+ ss;

		return result;
	}

	public static String convertDateType(String date)
	{
		String yyyy = "";
		String MM = "";
		String dd = "";

		String result = "";

		if(date == null){
			return result;
		}

		if (date.length() == 0){
			return result;
		}

		// Only exactly ten characters pass; null and empty input were already turned into an empty
		// string above.
		if (date.length() != 10){
			return decodeString(350, -encodedData[0x55], encodedData[0x1e]);
		}

		// The characters at offsets 4 and 7 are skipped, whatever they are.
		yyyy = date.substring(0, 4);
		MM = date.substring(5, 7);
		dd = date.substring(8, 10);

		// The output reorders the fields to month, day, year. For example, 1234x56x78 becomes 56,
		// 78 and 1234 joined by the same separator twice.
		result =  MM + decodeString(0x287, -encodedData[0x4a], encodedData[4])
				+ dd + decodeString(0x287, -encodedData[0x4a], encodedData[4])
				+ yyyy;

		return result;
	}

	public static String getDatewithSpan(long day) {
		SimpleDateFormat formatter = new SimpleDateFormat(decodeString(0x171, encodedData[4], encodedData[0x8d]));
		
		// SimpleTimeZone with a raw offset of 32400000 ms (9 hours) and no daylight rules, so the
		// output ignores the JVM default zone.
		formatter.setTimeZone(new SimpleTimeZone(32400000,(decodeString(encodedData[0x183], -encodedData[0x27e], encodedData[0x65]))));
		
		long current = System.currentTimeMillis();

		// The arithmetic is done in long because day is long. For example, day = 2 adds 172800000
		// ms, and a negative day moves backwards.
		long time = current + day * 24 * 60 * 60 * 1000;

		String dt = formatter.format(new Date(time));

		return dt;
	}
	
	public static String getDatewithSpan(long day, String format) {

		// An invalid format throws IllegalArgumentException to the caller, because this overload
		// has no try block.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(new SimpleTimeZone(32400000,(decodeString(encodedData[0x183], -encodedData[0x27e], encodedData[0x65]))));
		long current = System.currentTimeMillis();

		long time = current + day * 24 * 60 * 60 * 1000;

		String dt = formatter.format(new Date(time));

		return dt;
	}
	
	/**
	 * Get date add day ahead
	 */
	public static String getDatewithSpan(String day, int dayadd) {

		try {
			String prototype = decodeString(0x5c, encodedData[4], encodedData[0x99]);
			SimpleDateFormat iFormatter = new SimpleDateFormat(prototype);
			// Parsing and formatting both use the table pattern, so the output has the same shape
			// as a well-formed input.
			Date iDate = iFormatter.parse(day, new ParsePosition(0));

			Calendar cal = Calendar.getInstance(Locale.KOREA);
			// setTime below overwrites every field, so clear has no lasting effect.
			cal.clear();
			cal.setTime(iDate);

			// Calendar.add carries across month and year ends. For example, adding -1 to the first
			// of a month gives the last day of the previous month.
			cal.add(Calendar.DATE, dayadd);
			
			day =  iFormatter.format(cal.getTime());

		} catch (Exception e) {
			// A null Date from a failed parse makes setTime throw; the trace is printed and the
			// input string is returned unchanged.
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * Get date add day ahead 
	 * @param day
	 * @param dayadd
	 * @param prototype output pattern
	 * @return
	 */
	public static String getDatewithSpan(String day, int dayadd, String prototype) {


		try {

			// Input is always read with the table pattern; only the output uses the caller's
			// prototype.
			String iPrototype = decodeString(0x5c, encodedData[4], encodedData[0x99]);
			SimpleDateFormat iFormatter = new SimpleDateFormat(iPrototype);
			// A bad prototype throws inside the try, so it is caught and the input is returned
			// unchanged.
			SimpleDateFormat oFormatter = new SimpleDateFormat(prototype);
			Date iDate = iFormatter.parse(day, new ParsePosition(0));

			Calendar cal = Calendar.getInstance(Locale.KOREA);
			cal.clear();
			cal.setTime(iDate);

			cal.add(Calendar.DATE, dayadd);

			day =  oFormatter.format(cal.getTime());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}

	public static String getGMTDate() {
		// Locale.US fixes the language of any month or day names in the pattern.
		DateFormat formatter = new SimpleDateFormat(decodeString(0x202, encodedData[45], -encodedData[0x55]), Locale.US);
		// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
		formatter.setTimeZone(TimeZone.getTimeZone(decodeString(0x287, encodedData[0x208] -1, encodedData[0x65])));
		return formatter.format(new Date());
	}
	
	public static String getGMTDate(String pattern) {
		// A table suffix is appended to the caller's pattern before it is compiled.
		DateFormat formatter = new SimpleDateFormat(pattern + decodeString(0x10c, encodedData[0x123], encodedData[0x3b])
									, Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone(decodeString(0x287, encodedData[0x208] -1, encodedData[0x65])));
		return formatter.format(new Date());
	}

	public static String getGMTDateTime() {
		DateFormat formatter = new SimpleDateFormat(decodeString(0x125, encodedData[45], encodedData[45]+4), Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone(decodeString(0x287, encodedData[0x208] -1, encodedData[0x65])));
		return formatter.format(new Date());
	}

	/**
	 * This is built exactly like getGMTDate(String), so both return the same text for the same
	 * pattern.
	 */
	public static String getGMTDateTime(String pattern) {
		DateFormat formatter = new SimpleDateFormat(pattern + decodeString(0x10c, encodedData[0x123], encodedData[0x3b])
									, Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone(decodeString(0x287, encodedData[0x208] -1, encodedData[0x65])));
		return formatter.format(new Date());
	}
	
	public static String getHourwithSpan(long hour, String pattern) {

		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		formatter.setTimeZone(new SimpleTimeZone(32400000, decodeString(encodedData[0x183], -encodedData[0x27e], encodedData[0x65])));
		
		long current = System.currentTimeMillis();

		// Hours become milliseconds: for example, hour = 3 adds 10800000. The result is shown in
		// the same fixed 9-hour zone as getDatewithSpan.
		long time = current + hour * 60 * 60 * 1000;

		String dt = formatter.format(new Date(time));

		return dt;
	}

	public static String getKSTDate() {
		// No time zone is set here, so the JVM default zone applies, unlike the span helpers.
		SimpleDateFormat formatter = new SimpleDateFormat(decodeString(0x171, encodedData[4], encodedData[0x8d]));
		long current = System.currentTimeMillis();
		String dt = formatter.format(new Date(current));
		return dt;
	}

	public static String getKSTDate(String pattern) {

		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		long current = System.currentTimeMillis();
		String dt = formatter.format(new Date(current));
		return dt;
	}
	
	public static String getKSTDateTime() {
		// Like getKSTDate, this formats in the JVM default zone, with a different table pattern.
		SimpleDateFormat formatter = new SimpleDateFormat(decodeString(0xad, encodedData[4], encodedData[23]));
		long current = System.currentTimeMillis();
		String dt = formatter.format(new Date(current));
		return dt;
	}
	
	public static String getKSTDateTime(String dateTimePattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateTimePattern);
		long current = System.currentTimeMillis();
		String dt = formatter.format(new Date(current));
		return dt;
	}

	/**
	 * Get end day of enterd month and year
	 * @param year
	 * @param month
	 * @return
	 */
	public static String getLastDay(String year, String month) {

		Calendar calendar = Calendar.getInstance();

		// Calendar months are zero-based, so a one-based month m selects the first day of month m
		// + 1. For example, month "2" sets the first of March.
		calendar.set(Integer.parseInt(year), Integer.parseInt(month), 1);

		// Stepping back one day lands on the last day of month m, so month "2" returns "28" or
		// "29". Month "12" rolls into January of the next year, then back to "31". Non-numeric
		// input throws NumberFormatException.
		calendar.add(Calendar.DATE, -1);

		return String.valueOf(calendar.get(Calendar.DATE));
	}

	public static String getLocalDateTime(String dateTimePattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateTimePattern);
		long current = System.currentTimeMillis();
		return formatter.format(new Date(current));
	}

	public static String getLocalDateTime(String dateTimePattern, long time) {
		// time is epoch milliseconds, formatted in the JVM default zone.
		return new SimpleDateFormat(dateTimePattern).format(new Date(time));
	}

	public static String getNowForamtDate(String prototype, Locale lang) {

		Calendar calendar = Calendar.getInstance();
		// lang affects only locale-dependent text such as month or day names.
		SimpleDateFormat iFormatter = new SimpleDateFormat(prototype, lang);

		return iFormatter.format(calendar.getTime());
	}

	public static String getWeekend(String dt, String pattern, Locale locale){
		if (pattern == null ) {
			// A null pattern falls back to the same table pattern the parsing helpers use.
			pattern = decodeString(0x5c, encodedData[4], encodedData[0x99]);
		}
		SimpleDateFormat iFormatter = new SimpleDateFormat(pattern);
		// A failed parse returns null, and setTime then throws NullPointerException to the caller,
		// because this method has no try block.
		Date iDate = iFormatter.parse(dt, new ParsePosition(0));
		Calendar cal = Calendar.getInstance();
		cal.setTime(iDate);
		// Re-parsing is not needed: the same pattern is rebuilt with the requested locale, so only
		// the language of name fields changes in the output.
		iFormatter = new SimpleDateFormat(pattern, locale);
		dt =  iFormatter.format(cal.getTime());	
		return dt;
	}


	public static void main(String[] args) {
		// Each line prints a table label followed by one helper's result, and several inputs come
		// from getLocalDateTime with table patterns.
		System.out.println(decodeString(encodedData[78], encodedData[23], encodedData[23] | 9) + getLocalDateTime(decodeString(0x31b, encodedData[4], encodedData[30])));
		System.out.println(decodeString(0x194, encodedData[23], encodedData[36]) + getDatewithSpan(10L, getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99]))));
		System.out.println(decodeString(0x258, encodedData[23],encodedData[187]) + getDatewithSpan(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), 10, decodeString(0x2d8, encodedData[4], encodedData[0x8d])));
		System.out.println(decodeString(0x107, encodedData[23], -encodedData[11]) + getDatewithSpan(10L));
		System.out.println(decodeString(0x30e, encodedData[23], encodedData[23] | 0x24) + getDatewithSpan(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), 10));
		// This is the one place the static baseValue field is read.
		System.out.println(decodeString(baseValue | 0x282, encodedData[23], -encodedData[0x55]) + getKSTDate());
		System.out.println(decodeString(0x218, encodedData[23], encodedData[23] + 4) + getKSTDate(decodeString(0x5c, encodedData[4], encodedData[0x99])));
		System.out.println(decodeString(encodedData[0x30d] + 1, encodedData[23], encodedData[21]) + getKSTDateTime());
		System.out.println(decodeString(encodedData[4], encodedData[23], 25) + getKSTDateTime(decodeString(0x171, encodedData[4], encodedData[0x8d])));
		System.out.println(decodeString(0x1f2, encodedData[9] -1, -encodedData[0x27e]) + makeDateType(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99]))));
		System.out.println(decodeString(0x94, encodedData[9] -1, -encodedData[0xac]) + convertDateTimeType(getLocalDateTime(decodeString(0x31b, encodedData[4], encodedData[0x1e]))));
		System.out.println(decodeString(0x1c4, encodedData[9] -1, -encodedData[0x13]) + convertDateType(getLocalDateTime(decodeString(0x171, encodedData[4], encodedData[0x8d]))));
		System.out.println(decodeString(0x2bf, 0x16, -encodedData[0xac]) + convertDateFormat(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), decodeString(0x171,encodedData[4],encodedData[0x8d])));
		System.out.println(decodeString(0xeb, encodedData[9] -1, encodedData[0x111]) + convertDateFormat(decodeString(0x9b, encodedData[0x27c] -1, encodedData[0x99]), decodeString(0xad, encodedData[4], encodedData[23])));	
		// These five lines differ only in locale, to show the same day formatted in Korean,
		// English, Chinese, Japanese and French.
		System.out.println(decodeString(0x285, encodedData[23], encodedData[0x11f]) + getWeekend(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), decodeString(0x168, -encodedData[7], -encodedData[0xa2]), Locale.KOREAN));
		System.out.println(decodeString(0x285, encodedData[23], encodedData[0x11f]) + getWeekend(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), decodeString(0x168, -encodedData[7], -encodedData[0xa2]), Locale.ENGLISH));
		System.out.println(decodeString(0x285, encodedData[23], encodedData[0x11f]) + getWeekend(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), decodeString(0x168, -encodedData[7], -encodedData[0xa2]), Locale.CHINESE));
		System.out.println(decodeString(0x285, encodedData[23], encodedData[0x11f]) + getWeekend(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), decodeString(0x168, -encodedData[7], -encodedData[0xa2]), Locale.JAPANESE));
		System.out.println(decodeString(0x285, encodedData[23], encodedData[0x11f]) + getWeekend(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), decodeString(0x168, -encodedData[7], -encodedData[0xa2]), Locale.FRENCH));
		// This group repeats the locale run with a second table pattern.
		System.out.println(decodeString(0x151, encodedData[23], -encodedData[7]) + getWeekend(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), decodeString(encodedData[0x3e] +1, -encodedData[7],encodedData[25]), Locale.KOREAN));
		System.out.println(decodeString(0x151, encodedData[23], -encodedData[7]) + getWeekend(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), decodeString(encodedData[0x3e] +1, -encodedData[7],encodedData[25]), Locale.ENGLISH));
		System.out.println(decodeString(0x151, encodedData[23], -encodedData[7]) + getWeekend(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), decodeString(encodedData[0x3e] +1, -encodedData[7],encodedData[25]), Locale.CHINESE));
		System.out.println(decodeString(0x151, encodedData[23], -encodedData[7]) + getWeekend(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), decodeString(encodedData[0x3e] +1, -encodedData[7],encodedData[25]), Locale.JAPANESE));	
		System.out.println(decodeString(0x151, encodedData[23], -encodedData[7]) + getWeekend(getLocalDateTime(decodeString(0x5c, encodedData[4], encodedData[0x99])), decodeString(encodedData[0x3e] +1, -encodedData[7],encodedData[25]), Locale.FRENCH));
	}

	/**
	 * Turns an eight-character yyyyMMdd string into year, month and day joined by the separator
	 * that convertDateTimeType uses for its date part.
	 */
	public static String makeDateType(String dt)
	{
		String yyyy = "";
		String MM   = "";
		String dd   = "";

		if (dt == null) return "";

		if (dt.length() == 0)
		{
			return "";
		}

		// Null and empty input give an empty string, while any other length gives the shared error
		// string. For example, 12345678 yields 1234, 56 and 78.
		if (dt.length() != 8)
		{
			return decodeString(350, -encodedData[0x55], encodedData[0x1e]);
		}

		yyyy = dt.substring(0, 4);
		MM = dt.substring(4, 6);
		dd = dt.substring(6, 8);

		dt = yyyy + decodeString(0x287, encodedData[0x1c8], encodedData[4])
				+ MM + decodeString(0x287, encodedData[0x1c8], encodedData[4])
				+ dd;

		return dt;
	}

}
