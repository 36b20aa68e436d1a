package com.lordara.inibase.logger;

/** A destination for log lines. */
public interface Appender {
	void doAppend(Logger logger, Level level, String message, Throwable t);

	void close();
}
