/*
 * Config backed by a single static Properties set that all instances share, so every constructor
 * or putAll adds to the same keys. The constructors find a file through locateAndLoad, which tries
 * the path as given and then under each entry of a system-property search list. loadFile then
 * reads the file and records its absolute path and modification time in static fields. A later
 * request for the same path re-reads the file only when that time has changed. Lookups read the
 * shared set. get with arguments fills a MessageFormat pattern, and the int and long getters wrap
 * parse failures in ConfigException.
 */
package com.lordara.inibase.config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Properties파일에 설정되어 있는 값들을 java.class내의 상수대신에 상수처럼 사용하기 위하여
 * Properties를 이용하는 클래스
 *
 */
public class PropertyConfig implements Config
{
    public static final String DELIM = ",";
    /**
     * sharedProperties is static and is already set when any instance is created, so every
     * instance reads and writes one Properties object.
     */
    private Properties properties = sharedProperties;
    private static final byte[] packedStrings = {
        119,-11,-115,-77,-71,-23,  5,  6, -1,-15,  1,  0, 45,-72,-8,-3,-7,  5,-19,-8,  5,
         -2,-20,-82, 11,-13,-41, -6,  1, -8,  0,-17, 70,-40,-51,-6,-3,  1,-2,-19, 72,-49,-32,
        -26, 83,-32, 20,-9,-9,  1, 49,-75,  8,-17,  9,-23, 11,-25,-1,-9,-66,  3,-23,-41,-6,  1,
         -8,  0,-17, 70,-47,-43,-12, 9,-8,-4,-19, 76,-49,-32,-26, 83,-32, 20,  -50,-5,-11,-7,-4,
         -9, 12, -23, 78, -39, -55, 5, -20, 2,  2, -15, -12, 78, -79,-16, 77, -52, -13, 3, -6,
         26,  3, -27, 15, 45,-59,-15, 5, -24,-6, 63, -72, 9, -25, 6, -41, -6, 1, -8, 0, -17, 70, -50, -41, -5, 1, 65, -49, -32, -26,
         83,-32, 20, -40, -3, -7, 5, -19, -8, 5, -2, -20, 77, -82, -9, 8, -9, 62,-47,-43,-8, -11, -5,
         27,-39, -4, 7, -2, -18, 71, -43, -51, -6, -3, -9, 76,-53, -26, -6, -24, -3, 7,-15, 5, -8, 62, -13, 3,-6, -40, -3, -7, 5, -19, -8, 5, -2, -20, 77, -44,-41,-9,
         1, 63, -52, -39, -11, 78, -44, -47, -12, 1, 4, 61, 9,-25,6, 52, -75, 8, -17, 9, -23, 11, -25, -1, -9
    };
    /**
     * Masked or combined into several decodeString arguments, so changing it changes the strings
     * those calls produce.
     */
    private static int seedValue = 127;
    private static Properties sharedProperties = new Properties();
    /**
     * Modification time of the last file loaded. 0 means nothing has been loaded yet, and that
     * turns off the reuse check in locateAndLoad.
     */
    private static long lastModifiedTime = 0;
    /**
     * The path passed to the last locateAndLoad call that did not return early. It is compared
     * with the next path to decide whether loadedPath can be reused.
     */
    private static String lastRequestedPath = null;
    /**
     * Absolute path of the last file read. loadFile sets it, and so do the constructors from
     * locateAndLoad's result, which is null when no file is found.
     */
    private static String loadedPath = null;

    /** Constructor.
     * Looks for the default properties file, first as given, then in the directories of the java classpath.
     */
    public PropertyConfig() throws ConfigException {
        // If no file is found, this stores null in loadedPath without throwing and leaves the
        // shared properties unchanged.
        loadedPath = locateAndLoad(decodeString(packedStrings[112], packedStrings[7], 205));
    }

    /** Constructor.
     * @param propertiesFilePath Path to the Properties file.
     */
    public PropertyConfig(String propertiesFilePath) throws ConfigException {
        if (propertiesFilePath == null || propertiesFilePath.length() <= 0) {
            // A null or empty path is rejected before locateAndLoad touches any static state.
            throw new ConfigException(decodeString(-packedStrings[57], packedStrings[12], seedValue + 2));
        }
        loadedPath = locateAndLoad(propertiesFilePath);
    }

    /**
     * Decodes a string stored as running differences in packedStrings.
     */
    private static String decodeString(int lengthSeed, int valueSeed, int indexSeed) {
        // The length is lengthSeed+1 and the first character is 112-valueSeed. Each later
        // character is the previous one minus the next table byte minus 6, with reads starting at
        // index 213-indexSeed. A length that runs past the end of the table throws
        // ArrayIndexOutOfBoundsException.
        indexSeed = 212 - indexSeed;
        valueSeed = 112 - valueSeed;
        lengthSeed = lengthSeed + 1;
        byte[] table = packedStrings;
        int pos = 0;
        byte[] chars = new byte[lengthSeed];
        int last = lengthSeed - 1;
        int value = valueSeed;
        int index = indexSeed;
        if (table == null) {
            pos = 0;
            value = value - index - 6;
        }

        while(true) {
            index++;
            chars[pos] = (byte)value;
            if (pos == last) {
                return new String(chars, 0);
            }

            value = value - table[index] - 6;
            ++pos;
        }
    }

    /**
     * Loads the file into the shared properties and returns its absolute path. The failed flag
     * lets the finally block close the stream only when an exception is on its way out. On success
     * the stream is closed after the try instead.
     */
    private String loadFile(File propertiesFile) throws ConfigException {
        BufferedInputStream propertiesFileStream = null;
        boolean failed = false;

        String absolutePath;
        try {
            failed = true;
            propertiesFileStream = new BufferedInputStream(new FileInputStream(propertiesFile));
            this.properties.load(propertiesFileStream);
            // These are recorded only after load succeeds, so a failed read leaves the previous
            // time and path in place.
            lastModifiedTime = propertiesFile.lastModified();
            loadedPath = propertiesFile.getAbsolutePath();
            absolutePath = loadedPath;
            failed = false;
        } catch (FileNotFoundException e) {
            throw new ConfigException(decodeString(-packedStrings[57], -packedStrings[42], -packedStrings[57]), e);
        } catch (IOException e) {
            throw new ConfigException(decodeString(-packedStrings[71], -packedStrings[42], packedStrings[168]), e);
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

        return absolutePath;
    }

    private String locateAndLoad(String path) throws ConfigException {
        File configFile = new File(path);
        // Reuse applies only when something was loaded before and the same path string is
        // requested again. It then checks loadedPath rather than path, so a file first found under
        // a search entry is re-read from where it was found.
        if (lastModifiedTime > 0L && loadedPath != null && lastRequestedPath.equals(path)) {
            configFile = new File(loadedPath);
            // An unchanged modification time means the shared set already holds this file, so
            // nothing is re-read.
            if (configFile.exists() && configFile.lastModified() == lastModifiedTime) {
                return loadedPath;
            }

            if (configFile.exists() && configFile.canRead()) {
                return this.loadFile(configFile);
            }
        }

        // Recorded before the search, so it is updated even when no file is found.
        lastRequestedPath = path;
        if (configFile.exists() && configFile.canRead()) {
            return this.loadFile(configFile);
        } else {
            String javaclasspath = System.getProperty(decodeString(seedValue & 14, packedStrings[7], packedStrings[7] | 97));
            String pathDelim = System.getProperty(decodeString(-packedStrings[25], packedStrings[11], packedStrings[11]));
            String fileDelim = System.getProperty(decodeString(-packedStrings[25], -packedStrings[25] - 3, 166));
            // Entries are tried in order, and the first directory holding a readable file wins.
            StringTokenizer paths = new StringTokenizer(javaclasspath, pathDelim);

            while (paths.hasMoreTokens()) {
                String strPath = paths.nextToken();
                File dirFile;
                // Entries ending in either decoded suffix name a file, not a directory, so the
                // directory that contains them is searched instead. Such an entry with no
                // fileDelim in it is skipped.
                if (!strPath.endsWith(decodeString(packedStrings[61], -packedStrings[60], 190)) && !strPath.endsWith(decodeString(packedStrings[61], -packedStrings[60], 153))) {
                    dirFile = new File(strPath);
                } else {
                    int dashPos = strPath.lastIndexOf(fileDelim);
                    if (dashPos == -1) {
                        continue;
                    }

                    dirFile = new File(strPath.substring(0, dashPos));
                }

                if (dirFile.isDirectory()) {
                    String dirPath = dirFile.getAbsolutePath();
                    if (!dirPath.endsWith(fileDelim)) {
                        dirPath = dirPath + fileDelim;
                    }

                    // path is resolved against each directory. For example, dirPath /opt/app/ with
                    // path conf/a.properties gives /opt/app/conf/a.properties.
                    File candidateFile = new File(dirPath, path);
                    if (candidateFile.isFile() && candidateFile.canRead()) {
                        return this.loadFile(candidateFile);
                    }
                }
            }

            // Null when no entry holds a readable file. The constructors store this without
            // throwing.
            return null;
        }
    }

    /**
     * Frequently used Config API.
     * @param key The key to map to the desired value.
     * @return Value for that key.
     */
    @Override
    public String get(String key) {
        return this.properties.getProperty(key);
    }

    @Override
    public String get(String key, Object arg0) {
        Object[] args = new Object[]{arg0};
        return this.get(key, args);
    }

    public String get(String key, String arg0) {
        // Returns arg0 as a default when the key is absent. The lookup runs twice.
        return this.get(key)==null ? arg0 : this.get(key);
    }

    @Override
    public String get(String key, Object[] args) {
        String messagePattern = this.get(key);
        // A missing key returns null before args is touched.
        if (messagePattern == null) {
            return null;
        }

        try {
            Object[] newArgs = args;

            // Null arguments are replaced by a decoded placeholder in a copy that is cloned at
            // most once, so the caller's array keeps its contents.
            for(int fmt = 0; fmt < args.length; ++fmt) {
                if (args[fmt] == null) {
                    if (newArgs == args) {
                        newArgs = args.clone();
                    }

                    newArgs[fmt] = decodeString(packedStrings[61], packedStrings[97], seedValue & 28);
                }
            }

            messagePattern = MessageFormat.format(messagePattern, newArgs);
        } catch (IllegalArgumentException e) {
            // When MessageFormat rejects the pattern, the raw pattern is returned with each
            // argument appended after its index and two decoded separators. This uses the caller's
            // args, nulls included.
            StringBuffer buffer = new StringBuffer();

            buffer.append(messagePattern);
            for(int i = 0; i < args.length; ++i) {
                buffer.append(decodeString(packedStrings[211], seedValue & 464, (seedValue & 464) | 129) + i + decodeString(packedStrings[10], -packedStrings[18], seedValue & 488) + args[i]);
            }

            messagePattern = buffer.toString();
        }

        return messagePattern;
    }

    @Override
    public boolean getBoolean(String key) throws ConfigException {
        boolean result = false;

        try {
            // A null or unrecognized value gives false, so a missing key returns false instead of
            // throwing.
            result = new Boolean(this.properties.getProperty(key));
        } catch (Exception e) {
            throw new ConfigException(decodeString(21 & seedValue, -packedStrings[93], 187) + key, e);
        }

        return result;
    }

    @Override
    public int getInt(String key) throws ConfigException {
        int result = 0;

        try {
            // parseInt throws NumberFormatException for a missing key or non-numeric text. The
            // exception is wrapped in ConfigException with the key appended to the message.
            result = Integer.parseInt(this.properties.getProperty(key));
        } catch (Exception e) {
            throw new ConfigException(decodeString(21 & seedValue, -packedStrings[93], 150) + key,e);
        }

        return result;
    }

    /**
     * Splits the value into a list of trimmed tokens; returns null when the value is missing or empty.
     */
    @Override
    public List getList(String key) {
        List list = null;
        String value = this.get(key);
        if (value != null && value.length() > 0) {
            list = new ArrayList();
            // StringTokenizer drops empty tokens between adjacent delimiters, so "a,,b" gives two
            // entries. Each token is trimmed.
            StringTokenizer st = new StringTokenizer(value, decodeString(packedStrings[11], packedStrings[11] | 68, 166));

            while(st.hasMoreTokens()) {
                list.add((st.nextToken()).trim());
            }
        }

        return list;
    }

    @Override
    public long getLong(String key) throws ConfigException {
        long result = 0L;

        try {
            // Same rule as getInt, parsed as a long.
            result = Long.parseLong(this.properties.getProperty(key));
        } catch (Exception e) {
            throw new ConfigException(decodeString(-packedStrings[167], -packedStrings[93], seedValue & 473) + key, e);
        }

        return result;
    }

    @Override
    public Object getObject(String key) {
        // Reads the raw map entry, so a non-String value added through putAll(Map) comes back as
        // stored. get uses getProperty and returns null for such a value.
        return this.properties.get(key);
    }
    
    @Override
    public Properties getProperties(){	
    	// Returns the shared object itself, so a caller's changes are seen by every instance.
    	return this.properties;
    }

    public void list(PrintStream out) {
        this.properties.list(out);
    }

    public void list(PrintWriter out) {
        this.properties.list(out);
    }

    public Enumeration propertyNames() {
        return this.properties.propertyNames();
    }

    @Override
    public void putAll(String filePath) throws ConfigException {
        // The file is read into a temporary set and merged only after a full load, so a failed
        // read adds nothing. Unlike loadFile, this records no path or modification time.
        Properties properties = new Properties();
        BufferedInputStream propertiesFileStream = null;
        boolean failed = false;

        try {
            failed = true;
            propertiesFileStream = new BufferedInputStream(new FileInputStream(filePath));
            properties.load(propertiesFileStream);
            this.putAll(properties);
            failed = false;
        } catch (FileNotFoundException e) {
            throw new ConfigException(decodeString(-packedStrings[57], -packedStrings[42], -packedStrings[57]), e);
        } catch (IOException e) {
            throw new ConfigException(decodeString(-packedStrings[71], -packedStrings[42], packedStrings[168]), e);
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

    }

    @Override
    public void putAll(Map toBeAdded) {
        // Merges into the shared set and overwrites keys that are already present.
        this.properties.putAll(toBeAdded);
    }
}
