/*
 * Callers read settings by key as strings, typed values, lists or raw objects, and can merge in
 * more settings from a file path or a map; only the typed getters and the file merge declare
 * ConfigException.
 */
package com.lordara.inibase.config;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A source of settings read by key, implemented by PropertyConfig and XMLConfig.
 */
public interface Config {
    String get(String key);

    String get(String key, Object arg0);

    String get(String key, Object[] args);

    boolean getBoolean(String key) throws ConfigException;

    int getInt(String key) throws ConfigException;

    long getLong(String key) throws ConfigException;

    List getList(String key);

    Object getObject(String key);

    Properties getProperties();

    void putAll(String filePath) throws ConfigException;

    void putAll(Map toBeAdded);
}
