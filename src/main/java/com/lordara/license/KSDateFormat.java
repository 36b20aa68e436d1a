/*
 * The time zone comes from LocalSystem once, when each instance is built; otherwise this is an
 * ordinary SimpleDateFormat.
 */
package com.lordara.license;
import java.text.SimpleDateFormat;
/**
 * 지정된 Timezone({@link LocalSystem#getTimeZone()})으로 날짜를 형식화/해석하는 SimpleDateFormat
 */
public class KSDateFormat extends SimpleDateFormat {
	private static final long serialVersionUID = 1L;
	public KSDateFormat(String pattern) {
		super(pattern);
		setTimeZone(LocalSystem.getTimeZone());
	}
}
