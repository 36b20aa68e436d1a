/*
 * Both constructors ignore their input and keep no state, so every instance behaves the same. The
 * only overload with any work is get with an argument array, which follows PropertyConfig's
 * formatting steps. Because get(key) yields null here, that overload replaces null arguments,
 * skips MessageFormat and returns null.
 */
package com.lordara.inibase.config;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Config stub for XML files; lookups return null, 0 or false.
 */
public class XMLConfig implements Config {
    /**
     * Read only by decodeString, which is called only from get(key, args).
     */
    private static final byte[] packedStrings = new byte[] {
    	33,-112, 17, 23, 49,  1, -27,-28,-48, -9,-25,-16
    };

    /**
     * Masked with 7 to give one decodeString length argument.
     */
    private static int seedValue = 251;

    /**
     * Decodes a string stored as running differences in packedStrings.
     */
    private static String decodeString(int valueSeed, int lengthSeed, int indexSeed) {
    	byte[] table;
    	// The length is 5-lengthSeed and the first character is valueSeed+32. Each later character
    	// adds the next table byte plus 16, with reads starting at index 9-indexSeed.
    	valueSeed = valueSeed + 32;
    	table = packedStrings;
        indexSeed = 9 - indexSeed;
        lengthSeed = 5 - lengthSeed;
        int pos = 0;
        int length = lengthSeed;
        byte[] chars = new byte[length];
        int last = length - 1;
        int value = valueSeed;
        int index = indexSeed;
        if(table == null) {
        	pos = 0;
        	value = last + value + 16;
        	index = index + 1;
        } 

        while(true) {
            chars[pos] = (byte)value;
            if(pos == last) {
            	return new String(chars, 0);
            }

            ++pos;
            value += (table[index] + 16);
            index++;
        }

    }

    public XMLConfig() {
    }

    /**
     * The path is neither read nor stored.
     */
    public XMLConfig(String xmlFilePath) {
    }

    @Override
    public String get(String key) {
        return null;
    }

    @Override
    public String get(String key, Object arg0) {
        Object[] args = new Object[]{arg0};
        return this.get(key, args);
    }

    @Override
    public String get(String key, Object[] args) {
        String messagePattern = this.get(key);

        try {
            Object[] newArgs = args;

            // Null elements are replaced in a copy that is cloned at most once, so the caller's
            // array keeps its contents.
            for(int fmt = 0; fmt < args.length; ++fmt) {
                if(args[fmt] == null) {
                    if(newArgs == args) {
                        newArgs = args.clone();
                    }

                    newArgs[fmt] = decodeString(78, packedStrings[5], packedStrings[5] - 1);
                }
            }

            // get(key) returns null in this class, so formatting is skipped and the method returns
            // null.
            if(messagePattern != null) {
                messagePattern = MessageFormat.format(messagePattern, newArgs);
            }
        } catch (IllegalArgumentException e) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(messagePattern);
            for(int i = 0; i < args.length; ++i) {
                buffer.append(decodeString(packedStrings[5] - 1, packedStrings[5] - 1, (packedStrings[5] - 1) + 5)
						+ i
						+ decodeString(61, seedValue & 7, packedStrings[5])
						+ args[i]);
            }

            messagePattern = buffer.toString();
        }

        return messagePattern;
    }

    @Override
    public boolean getBoolean(String key) {
        return false;
    }

    @Override
    public int getInt(String key) {
        return 0;
    }

    @Override
    public List getList(String key) {
        return null;
    }

    @Override
    public long getLong(String key) {
        return 0L;
    }

    @Override
    public Object getObject(String key) {
        return null;
    }

    @Override
    public Properties getProperties() {
        return null;
    }
  
    @Override
    public void putAll(String filePath) {
    }

    @Override
    public void putAll(Map toBeAdded) {
    }

}
