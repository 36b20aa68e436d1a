/*
 * Each line is formatted by the layout it was built with and printed to standard output, with a
 * flush at once; close has nothing to release.
 */
package com.lordara.inibase.logger;

/** Writes log lines to standard output. */
public class ConsoleAppender implements Appender {
	protected PatternLayout layout;

	public ConsoleAppender(PatternLayout layout) {
		this.layout = layout;
	}

	public void doAppend(Logger logger, Level level, String message, Throwable t) {
		System.out.print(layout.format(logger, level, message, t));
		System.out.flush();
	}

	public void close() {
	}
}
