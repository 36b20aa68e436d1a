/*
 * Each helper such as info or error calls log, which filters by the effective level,
 * Base64-encodes the text in encrypted mode, then walks from this logger up through its parents
 * and hands the line to each appender. The encryption flag is static, so one setEnryptLogger call
 * affects every logger. The appender list is guarded by the logger's own monitor, while level and
 * additivity are plain fields.
 */
package com.lordara.inibase.logger;

import java.util.ArrayList;
import java.util.List;

import com.lordara.core.util.Base64Util;

/**
 * A named logger. A message passes when its level is at or above the logger's level (or the
 * root's, when the logger has none); it goes to the logger's appenders and, while additivity is
 * on, to the root's. In encrypted mode (setEnryptLogger) the message text is written Base64-encoded
 * so that it does not stand in the log as plain text.
 */
public class Logger {
	/**
	 * Volatile so a mode change made on one thread is seen by logging on other threads.
	 */
	private static volatile boolean encrypted = false;

	private final String name;
	private final Logger parent;
	private final List appenders = new ArrayList();
	private Level level;
	private boolean additive = true;

	Logger(String name, Logger parent) {
		this.name = name;
		this.parent = parent;
	}

	public static Logger getLogger(String name) {
		return LogManager.getLogger(name);
	}

	public static Logger getRootLogger() {
		return LogManager.getRootLogger();
	}

	public static void setEnryptLogger(boolean mode) {
		encrypted = mode;
	}

	public String getName() {
		return name;
	}

	public synchronized void addAppender(Appender appender) {
		// Null and an appender already present are ignored, so adding the same appender twice does
		// not write each line twice.
		if (appender != null && !appenders.contains(appender)) {
			appenders.add(appender);
		}
	}

	public synchronized void removeAllAppenders() {
		for (int i = 0; i < appenders.size(); i++) {
			((Appender) appenders.get(i)).close();
		}
		appenders.clear();
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public void setAdditivity(boolean additive) {
		this.additive = additive;
	}

	public Level getEffectiveLevel() {
		// A logger without a level of its own asks its parent; only the root, which has no parent,
		// falls back to DEBUG when it has none either.
		if (level != null || parent == null) {
			return level == null ? Level.DEBUG : level;
		}
		return parent.getEffectiveLevel();
	}

	public boolean isEnabledFor(Level l) {
		Level threshold = getEffectiveLevel();
		// Example: with threshold WARN (30000), ERROR (40000) passes and INFO (20000) does not; a
		// threshold of OFF rejects everything.
		return threshold != Level.OFF && l.isGreaterOrEqual(threshold);
	}

	public void log(Level l, String message, Throwable t) {
		if (!isEnabledFor(l)) {
			return;
		}
		if (encrypted && message != null) {
			try {
				message = new String(Base64Util.encode(message.getBytes("UTF-8"), false), "US-ASCII");
			} catch (java.io.IOException e) {
				// If encoding fails the message becomes empty, so the plain text is never written.
				message = "";
			}
		}
		for (Logger c = this; c != null; c = c.parent) {
			Object[] list;
			synchronized (c) {
				// The list is copied under the lock and the appenders are called outside it, so
				// removeAllAppenders running during a log call cannot disturb the loop.
				list = c.appenders.toArray();
			}
			for (int i = 0; i < list.length; i++) {
				((Appender) list[i]).doAppend(this, l, message, t);
			}
			// With additivity off, the walk stops after this logger's appenders and the root's
			// never see the line.
			if (!c.additive) {
				break;
			}
		}
	}

	public void fatal(String message) {
		log(Level.FATAL, message, null);
	}

	public void fatal(String message, Throwable t) {
		log(Level.FATAL, message, t);
	}

	public void error(String message) {
		log(Level.ERROR, message, null);
	}

	public void error(String message, Throwable t) {
		log(Level.ERROR, message, t);
	}

	public void warn(String message) {
		log(Level.WARN, message, null);
	}

	public void warn(String message, Throwable t) {
		log(Level.WARN, message, t);
	}

	public void notice(String message) {
		log(Level.NOTICE, message, null);
	}

	public void notice(String message, Throwable t) {
		log(Level.NOTICE, message, t);
	}

	public void info(String message) {
		log(Level.INFO, message, null);
	}

	public void info(String message, Throwable t) {
		log(Level.INFO, message, t);
	}

	public void debug(String message) {
		log(Level.DEBUG, message, null);
	}

	public void debug(String message, Throwable t) {
		log(Level.DEBUG, message, t);
	}
}
