/*
 * configure(String) loads the file and hands it to configure(Properties), which sets the root
 * logger first and then each named logger and additivity entry. Appenders are built from their
 * log4j.appender keys when first named and cached for the rest of that call, so loggers naming the
 * same appender share one instance. Earlier appenders of a logger are closed only when the value
 * lists new appender names.
 */
package com.lordara.inibase.logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Applies log4j-1.x-style settings: log4j.rootLogger / log4j.logger.NAME = LEVEL[, appender...],
 * log4j.additivity.NAME, log4j.appender.A = class (a console appender, or a file appender when
 * the class name contains "File", written to log4j.appender.A.File), and
 * log4j.appender.A.layout.ConversionPattern. Unknown keys are ignored; nothing is thrown.
 */
public class PropertyConfigurator {
	private static final String PREFIX = "log4j.";
	private static final String ROOT = PREFIX + "rootLogger";
	private static final String LOGGER = PREFIX + "logger.";
	private static final String ADDITIVITY = PREFIX + "additivity.";
	private static final String APPENDER = PREFIX + "appender.";

	/**
	 * A missing or unreadable file is reported on standard error and leaves the current settings
	 * untouched.
	 */
	public static void configure(String fileName) {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			props.load(in);
		} catch (IOException e) {
			System.err.println("Could not read configuration file [" + fileName + "]: " + e);
			return;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		configure(props);
	}

	public static synchronized void configure(Properties props) {
		if (props == null) {
			return;
		}
		Map made = new HashMap();
		String root = props.getProperty(ROOT);
		if (root != null) {
			apply(LogManager.getRootLogger(), root, props, made);
		}
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith(LOGGER)) {
				apply(Logger.getLogger(key.substring(LOGGER.length())), props.getProperty(key), props, made);
			} else if (key.startsWith(ADDITIVITY)) {
				// Only the word false, in any case, turns additivity off; any other value turns it
				// on.
				Logger.getLogger(key.substring(ADDITIVITY.length())).setAdditivity(
						!"false".equalsIgnoreCase(props.getProperty(key).trim()));
			}
		}
	}

	private static void apply(Logger logger, String value, Properties props, Map made) {
		StringTokenizer st = new StringTokenizer(value, ",");
		// A value starting with a comma, such as ",A1", keeps the current level and only replaces
		// the appenders; an unknown level name becomes DEBUG.
		if (!value.startsWith(",") && st.hasMoreTokens()) {
			logger.setLevel(Level.toLevel(st.nextToken(), Level.DEBUG));
		}
		// Old appenders are closed only when a name follows, so "INFO" alone changes the level and
		// keeps them.
		if (st.hasMoreTokens()) {
			logger.removeAllAppenders();
		}
		while (st.hasMoreTokens()) {
			String name = st.nextToken().trim();
			Appender appender = (Appender) made.get(name);
			if (appender == null) {
				appender = makeAppender(name, props);
				// Names without a class property are skipped.
				if (appender == null) {
					continue;
				}
				made.put(name, appender);
			}
			logger.addAppender(appender);
		}
	}

	private static Appender makeAppender(String name, Properties props) {
		String prefix = APPENDER + name;
		String className = props.getProperty(prefix);
		if (className == null) {
			return null;
		}
		PatternLayout layout = new PatternLayout(props.getProperty(prefix + ".layout.ConversionPattern"));
		String file = props.getProperty(prefix + ".File");
		// A class name containing "File" gives a file appender only when the .File key is set too;
		// otherwise the appender writes to the console.
		if (className.indexOf("File") >= 0 && file != null) {
			return new FileAppender(layout, file.trim());
		}
		return new ConsoleAppender(layout);
	}
}
