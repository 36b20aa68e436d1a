/*
 * Attaches appenders to the root logger. configure() adds a console appender whose pattern layout
 * string is rebuilt by decodeString, configure(Appender) adds the caller's appender, and
 * resetConfiguration hands off to LogManager.
 */
package com.lordara.inibase.logger;

public class BasicConfigurator {
	// Delta table from which the default layout pattern is rebuilt
	private static final byte[] encodedBytes = new byte[]{108, 50, -18, -99, -79, 80, -61, 52, -81, 21, 59, -7, -77,
			78, -7, -64, 65, -7, -85, 86, -15, 11, -7, -74, 70, -75};

	/**
	 * Protected, so other classes cannot create instances directly but can still subclass it.
	 */
	protected BasicConfigurator() {
	}

	// Rebuilds the 23-character pattern string from the delta table; the arguments are not used
	private static String decodeString(int unusedOffset, int unusedStart, int unusedTrim) {
		// Output starts at 37, and each later value subtracts table[index] + 2 from the previous
		// one, with index running from 4 to 25; this fills exactly 23 characters from the 26-byte
		// table.
		byte[] table = encodedBytes;
		byte[] decoded = new byte[23];
		int index = 3;
		int value = 37;
		int pos;
		if (table == null) {
			pos = 0;
			value = index - 37 - 2;
			index = 3;
		} else {
			pos = 0;
		}

		while (true) {
			index++;
			int next = pos + 1;
			decoded[pos] = (byte) value;
			if (next == 23) {
				return new String(decoded, 0);
			}

			byte delta = table[index];
			pos = next;
			value = value - delta - 2;
		}
	}

	public static void configure() {
		Logger root = Logger.getRootLogger();
		root.addAppender(new ConsoleAppender(new PatternLayout(decodeString(0, 0, 0))));
	}

	public static void configure(Appender appender) {
		Logger root = Logger.getRootLogger();
		root.addAppender(appender);
	}

	public static void resetConfiguration() {
		LogManager.resetConfiguration();
	}
}
