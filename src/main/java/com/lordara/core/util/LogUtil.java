package com.lordara.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.lordara.inibase.logger.Logger;

/** Writes the stack trace of a caught exception to a logger. */
public class LogUtil {

	/**
	 * Logs t with its stack trace at error level. Without a logger (CoreLogger before
	 * INISAFECore.setCoreLogger) nothing is written. Never throws.
	 */
	public static void writeStackTrace(Logger logger, Throwable t) {
		if (logger == null || t == null) {
			return;
		}
		try {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			logger.error(sw.toString());
		} catch (RuntimeException e) {
		}
	}
}
