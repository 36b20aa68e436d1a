/*
 * Checks DateUtil's time formatting with a pattern and its month-end lookup.
 */
package com.lordara.inibase.misc;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;

import org.junit.Test;

/** DateUtil, as CertificateInfo uses it for its renewal window. */
public class DateUtilTest {

	@Test
	public void formatsTimesAndFindsMonthEnds() throws Exception {
		long t = new SimpleDateFormat("yyyyMMddHHmmss").parse("20240305101112").getTime();
		assertEquals("2024-03-05 10:11", DateUtil.getLocalDateTime("yyyy-MM-dd HH:mm", t));
		// 2024 is a leap year, so February ends on the 29th; the month is given without a leading
		// zero.
		assertEquals("29", DateUtil.getLastDay("2024", "2"));
		assertEquals("31", DateUtil.getLastDay("2023", "12"));
	}
}
