package com.lordara.inibase.logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Keeps the named loggers and the root logger. */
public class LogManager {
	private static final Logger root = new Logger("root", null);
	private static final Map loggers = new HashMap();

	static {
		root.setLevel(Level.DEBUG);
	}

	public static Logger getRootLogger() {
		return root;
	}

	public static synchronized Logger getLogger(String name) {
		Logger logger = (Logger) loggers.get(name);
		if (logger == null) {
			logger = new Logger(name, root);
			loggers.put(name, logger);
		}
		return logger;
	}

	/** Closes and removes every appender and level; the loggers themselves stay. */
	public static synchronized void resetConfiguration() {
		root.removeAllAppenders();
		root.setLevel(Level.DEBUG);
		for (Iterator it = loggers.values().iterator(); it.hasNext();) {
			Logger logger = (Logger) it.next();
			logger.removeAllAppenders();
			logger.setLevel(null);
			logger.setAdditivity(true);
		}
	}
}
