package com.lordara.inibase.config;

/**
 * Thrown when a setting file cannot be read or a value cannot be converted.
 */
public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Exception cause) {
        super(message, cause);
    }
}
