/*
 * Keeps one process-wide Properties set behind a static instance whose factory methods are
 * synchronized on the class. The set is filled from a file path or from a Properties object passed
 * in. The loading getInstance overloads build a new instance only while none holds properties, and
 * otherwise return the existing one. The static getters all go through the no-argument getInstance
 * and return null or defaults while nothing is loaded. getInt reports a missing or bad value with
 * IllegalArgumentException rather than ConfigException.
 */
package com.lordara.inibase.config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Singleton holding a Properties set loaded from a file or handed in directly.
 */
public class SingleConfig {
    public static final String DELIM = ",";
    private Properties properties;
    /**
     * This is set by the first getInstance that loads properties, or holds an empty instance until
     * then. Once loaded, later calls ignore their argument and return it.
     */
    private static SingleConfig instance = null;
    /**
     * Only decodeString reads this table, and the argument expressions index into it, so the byte
     * order must stay as it is.
     */
    private static final byte[] packedStrings = {
         86,-70, 21,-56, 38,  3, -4,  5, -3, 14, -73, 37, 48,  3,  0, -4, -1, 16,-75, 46, 29, 23,-86, 29,
        -23, 38,  3, -4,  5, -3, 14, -73, 44, 40,  9,-12,  5,  1, 16, -79, 46, 29
        , 23,-86, 29,-23,  47,  2,  8,  4,  1,  6, -15, 20, -2,  6, -79, 36, 52
        , -8, 17, -5, -5, 12,  9, -81,  76, 13, -80, 49, 10, -6,  3,  37,  0,  4, -8, 16,  5, -8, -1, 17,
        -80, 79,  6,-11,  6, -65, 44, 40,  5,  8,  2,-30, 36,  1,-10, -1, 15, -74, 40, 48,  3,  0, 6,
        -79, 50, 23,  3, 21,  0,-10, 12, -8,  5, -65, 37,  0,  4, -8, 16,  5, -8, -1, 17, -80, 41, 38, 6,
         -4,-66, 49, 36,  8,-81, 41, 44,  9, -4, -7,-64, 33, 16,-68, 80,-81, 53, 22, -1,  6, -65, 41, 38, 6,
         -4,-65,  2, 86, -1,-64, -9, 38, 40,  0,  1, 11,  1,  8, -4,-68, 68,  5, 3,   5, 17,  3, -80, 83, 2,  0, 0, -3,  25, -86, 76, 8, -75, 62
    };

    /**
     * Decodes a string stored as running differences in packedStrings.
     */
    private static String decodeString(int valueSeed, int lengthSeed, int indexSeed) {
    	byte[] table;
    	// The length is lengthSeed+1 and the first character is valueSeed+44. Each later character
    	// adds the next table byte minus 3, with reads starting at index 141-indexSeed.
    	indexSeed = 140 - indexSeed;
    	table = packedStrings;
        valueSeed = valueSeed + 44;
        lengthSeed = lengthSeed + 1;
        int pos = 0;
        int value = valueSeed;
        int length = lengthSeed;
        int index = indexSeed;
        byte[] chars = new byte[length];
        if (table == null) {
            value = value + length - 3;
            pos = 0;
        }

        while(true) {
            int next = pos + 1;
            chars[pos] = (byte)value;
            if (next == length) break;
            index++;
            value += (table[index] - 3);
            pos = next;
        }
        return new String(chars, 0);
    }

    /**
     * The placeholder built by getInstance(). The loading overloads treat its null properties as
     * not loaded.
     */
    private SingleConfig() {
        this.properties = null;
    }

    private SingleConfig(String propertiesFilePath) throws ConfigException {
        this.properties = null;
        // A null or empty path, or a missing or unreadable file, throws before any Properties is
        // kept. instance then keeps its value, so a later getInstance can try again.
        if (propertiesFilePath != null && propertiesFilePath.length() > 0) {
            File propertiesFile = new File(propertiesFilePath);
            if (propertiesFile.exists() && propertiesFile.canRead()) {
                BufferedInputStream propertiesFileStream = null;
                boolean failed = false;

                try {
                    // The finally block closes the stream only when the try failed. On success the
                    // stream is closed after the try instead.
                    failed = true;
                    propertiesFileStream = new BufferedInputStream(new FileInputStream(propertiesFile));
                    this.properties = new Properties();
                    this.properties.load(propertiesFileStream);
                    failed = false;
                } catch (FileNotFoundException e) {
                    throw new ConfigException(decodeString(packedStrings[57], packedStrings[182], packedStrings[182]), e);
                } catch (IOException e) {
                    throw new ConfigException(decodeString(packedStrings[57], packedStrings[32] - 1, packedStrings[170]), e);
                } finally {
                    if (failed && propertiesFileStream != null) {
                        try {
                            propertiesFileStream.close();
                        } catch (Exception ignored) {
                            ;
                        }
                    }

                }

                if (propertiesFileStream != null) {
                    try {
                        propertiesFileStream.close();
                    } catch (Exception ignored) {
                        ;
                    }
                }

            } else {
                // The file is missing or unreadable. The message places the path between two
                // decoded parts.
                throw new ConfigException(decodeString(packedStrings[21], packedStrings[46], packedStrings[14]) + propertiesFilePath + decodeString(packedStrings[69], packedStrings[14], packedStrings[14] | 95));
            }
        } else {
            throw new ConfigException(decodeString(packedStrings[21], packedStrings[21] + 4, (packedStrings[21] + 4) | 68));
        }
    }

    private SingleConfig(Properties properties) throws ConfigException {
        this.properties = null;
        // Null and empty sets are both rejected, so this overload never stores an empty set.
        if (properties != null && properties.size() > 0) {
            this.properties = properties;
        } else {
            throw new ConfigException(decodeString(packedStrings[21], packedStrings[21] + 4, (packedStrings[21] + 4) | 68));
        }
    }

    public synchronized static SingleConfig getInstance() {
        // This creates an instance with null properties if none exists. A later path or Properties
        // overload replaces it with a loaded one.
        if(instance == null)
            instance = new SingleConfig();
        
        return instance;
    }

    public synchronized static SingleConfig getInstance(String propertiesFilePath) throws ConfigException {
        // The check and the assignment both run under the class lock, so two threads cannot each
        // load a separate instance.
        if(instance == null || instance.properties == null)
            instance = new SingleConfig(propertiesFilePath);
        
        return instance;
    }

    public synchronized static SingleConfig getInstance(Properties properties) throws ConfigException {
        if(instance == null || instance.properties == null)
            instance = new SingleConfig(properties);

        return instance;
    }

    public static String get(String key) {
        String value = null;
        // Every lookup goes through getInstance and takes the class lock. Calling get before a
        // loading getInstance returns null.
        SingleConfig propertyManager = getInstance();
        if(propertyManager != null && propertyManager.properties != null)
            value = propertyManager.properties.getProperty(key);

        return value;
    }

    public static String get(String key, String arg0) {
        // Returns arg0 when the key is absent. The lookup runs twice, and each run takes the class
        // lock.
        return get(key)==null ? arg0 : get(key);
    }

    public static int getInt(String key) {
        int result = 0;
        try {
            // parseInt throws when nothing is loaded, the key is missing or the text is not a
            // number. The key is appended to a decoded message, and the original exception is not
            // attached.
            result = Integer.parseInt(SingleConfig.get(key));
        } catch (Exception e) {
            throw new IllegalArgumentException(decodeString(packedStrings[20], packedStrings[2], 116) + key);
        }

        return result;
    }

    public static boolean getBoolean(String key) {
        boolean result = false;
        try {
			// A missing key gives false. Only text equal to "true", ignoring case, gives true.
			result = new Boolean(SingleConfig.get(key));
		} catch (Exception e) {
			throw new IllegalArgumentException(decodeString(packedStrings[20], packedStrings[2], 137) + key);

		}

        return result;
    }

    public static List getList(String key) {
        List list = null;
        String value = SingleConfig.get(key);
        if(value != null && value.length() > 0) {
            list = new ArrayList();
            // Empty tokens are dropped by StringTokenizer, and each remaining token is trimmed.
            StringTokenizer st = new StringTokenizer(value, decodeString(packedStrings[14], packedStrings[14], packedStrings[14] | 116));

            while(st.hasMoreTokens())
                list.add(st.nextToken().trim());
            
        }

        return list;
    }

    public static Properties getProperties() {
        // Returns the live set, or null before loading. Changes made through it are seen by every
        // later get.
        return SingleConfig.getInstance().properties;
    }

    public static void list(PrintStream out) {
        SingleConfig propertyManager = getInstance();
        // This PrintStream version skips a null out, while the PrintWriter version below passes it
        // on.
        if(propertyManager != null && propertyManager.properties != null && out != null)
            propertyManager.properties.list(out);

    }

    public static void list(PrintWriter out) {
        SingleConfig propertyManager = getInstance();
        if(propertyManager != null && propertyManager.properties != null)
            propertyManager.properties.list(out);

    }

    public static Enumeration propertyNames() {
        SingleConfig propertyManager = getInstance();
        // Returns null rather than an empty enumeration when nothing is loaded.
        return propertyManager != null && propertyManager.properties != null?propertyManager.properties.propertyNames():null;
    }

}
