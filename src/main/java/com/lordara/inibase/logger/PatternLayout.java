/*
 * format scans the pattern once, copying plain characters and expanding each % specifier into text
 * padded with spaces to its width, then appends the stack trace of any throwable after the
 * formatted line. A %d specifier shows the time of the format call.
 */
package com.lordara.inibase.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a log line by a log4j-style conversion pattern: %c logger, %d or %d{format} date,
 * %m message, %n line separator, %p level, %t thread, %% a percent sign; a width such as %-5p pads.
 */
public class PatternLayout {
	public static final String DEFAULT_CONVERSION_PATTERN = "%m%n";

	private String pattern;

	public PatternLayout(String pattern) {
		setConversionPattern(pattern);
	}

	public void setConversionPattern(String pattern) {
		this.pattern = pattern == null ? DEFAULT_CONVERSION_PATTERN : pattern;
	}

	public String format(Logger logger, Level level, String message, Throwable t) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		int n = pattern.length();
		while (i < n) {
			char ch = pattern.charAt(i++);
			// A lone % at the end of the pattern is copied as is.
			if (ch != '%' || i >= n) {
				sb.append(ch);
				continue;
			}
			boolean left = false;
			if (pattern.charAt(i) == '-') {
				left = true;
				i++;
			}
			int width = 0;
			while (i < n && Character.isDigit(pattern.charAt(i))) {
				width = width * 10 + (pattern.charAt(i++) - '0');
			}
			// A precision such as %.10m is skipped, so text is never cut short.
			if (i < n && pattern.charAt(i) == '.') {
				i++;
				while (i < n && Character.isDigit(pattern.charAt(i))) {
					i++;
				}
			}
			// A pattern that ends inside a specifier, such as "%-5", drops that specifier.
			if (i >= n) {
				break;
			}
			char conv = pattern.charAt(i++);
			String option = null;
			if (i < n && pattern.charAt(i) == '{') {
				int end = pattern.indexOf('}', i);
				// Without a closing brace no option is taken and the brace is copied later as
				// literal text.
				if (end > 0) {
					option = pattern.substring(i + 1, end);
					i = end + 1;
				}
			}
			String text;
			switch (conv) {
			case 'c':
			case 'C':
				text = logger.getName();
				break;
			case 'd':
				// A fresh SimpleDateFormat per call; an invalid format option throws
				// IllegalArgumentException out of format.
				text = new SimpleDateFormat(option == null ? "yyyy-MM-dd HH:mm:ss,SSS" : option).format(new Date());
				break;
			case 'm':
				text = String.valueOf(message);
				break;
			case 'n':
				text = System.getProperty("line.separator");
				break;
			case 'p':
				text = level.toString();
				break;
			case 't':
				text = Thread.currentThread().getName();
				break;
			case '%':
				text = "%";
				break;
			default:
				text = "";
			}
			if (left) {
				sb.append(text);
			}
			// Example: INFO with %-5p gives "INFO " and with %5p gives " INFO"; text longer than
			// the width is left whole.
			for (int k = text.length(); k < width; k++) {
				sb.append(' ');
			}
			if (!left) {
				sb.append(text);
			}
		}
		if (t != null) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
