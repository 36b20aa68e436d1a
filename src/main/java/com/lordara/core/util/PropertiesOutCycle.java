package com.lordara.core.util;

/**
 * Callback of PropertiesManager: called on each reload pass while the watched properties file
 * exists.
 */
public interface PropertiesOutCycle {
	void confirmFirst();

	void confirmSecond();
}
