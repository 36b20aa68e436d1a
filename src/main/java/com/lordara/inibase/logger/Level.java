package com.lordara.inibase.logger;

/**
 * Logging levels, from OFF (nothing) to DEBUG (everything). Shared instances: compare them by
 * reference.
 */
public class Level {
	public static final Level OFF = new Level(Integer.MAX_VALUE, "OFF");
	public static final Level FATAL = new Level(50000, "FATAL");
	public static final Level ERROR = new Level(40000, "ERROR");
	public static final Level WARN = new Level(30000, "WARN");
	public static final Level NOTICE = new Level(25000, "NOTICE");
	public static final Level INFO = new Level(20000, "INFO");
	public static final Level DEBUG = new Level(10000, "DEBUG");
	public static final Level ALL = new Level(Integer.MIN_VALUE, "ALL");

	private static final Level[] LEVELS = { OFF, FATAL, ERROR, WARN, NOTICE, INFO, DEBUG, ALL };

	private final int value;
	private final String name;

	protected Level(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/** True if a message of this level passes a threshold of level. */
	public boolean isGreaterOrEqual(Level level) {
		return value >= level.value;
	}

	/** The level named by text (any case), or defaultLevel when there is none. */
	public static Level toLevel(String text, Level defaultLevel) {
		if (text != null) {
			for (int i = 0; i < LEVELS.length; i++) {
				if (LEVELS[i].name.equalsIgnoreCase(text.trim())) {
					return LEVELS[i];
				}
			}
		}
		return defaultLevel;
	}

	public String toString() {
		return name;
	}
}
