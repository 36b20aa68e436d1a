/*
 * Holds one process-wide SMLogger and six static level flags. The static initializer creates the
 * logger under a name that decodeString builds from encodedBytes and clears every flag. init,
 * which the constructor also calls, hands the level and property file to SMLogger.configure and
 * then turns on each flag whose threshold the numeric level reaches. The logging methods forward
 * straight to the SMLogger without testing the flags, so callers check isDebug and the other tests
 * first, as IniPluginSeedManager does.
 */
package com.lordara.core.e2e;

public class IniPluginLogger {
    private static final byte[] encodedBytes = {57, 122, -122, 23, -35, 7, 27, -26, -7, 16, 0, -3, 43, -49, 6, 49, 21, -17};
    /**
     * Public and static, so every instance and every caller shares and can replace this one
     * logger.
     */
    public static SMLogger log;
    private static boolean fatalEnabled;
    private static boolean errorEnabled;
    private static boolean warnEnabled;
    private static boolean noticeEnabled;
    private static boolean infoEnabled;
    private static boolean debugEnabled;

    static {
        byte code;
        log = new SMLogger(decodeString((code = encodedBytes[10]), code, code));
        fatalEnabled = false;
        IniPluginLogger.errorEnabled = false;
        warnEnabled = false;
        noticeEnabled = false;
        infoEnabled = false;
        debugEnabled = false;
    }

    /**
     * Reconfigures shared static state, so a second instance overwrites the level set by the
     * first.
     */
    public IniPluginLogger(String level, String propFile) {
        init(level, propFile);
    }

    /**
     * The output length is 15 + 2 * lengthSeed, the first byte is 73 - 2 * valueSeed, and reading
     * starts at index 4 + 3 * offsetSeed; each next byte adds 2 minus the next table entry.
     */
    private static String decodeString(int offsetSeed, int lengthSeed, int valueSeed) {
        int i = 4 + offsetSeed * 3;
        int j = 73 - valueSeed * 2;
        byte[] enBytes = IniPluginLogger.encodedBytes;
        int k = 15 + lengthSeed * 2;
        byte[] decodeResult = new byte[k];
        int l = 0;
        if (enBytes == null) {
            j = k - i + 2;
            ++i;
        }
        while(true) {
            decodeResult[l] = (byte)j;
            ++l;
            if (l == k) {
                return new String(decodeResult, 0);
            }
            j += 2 - enBytes[i];
            ++i;
        }
    }

    /**
     * Forwards even when debugEnabled is false; the flag is only consulted by callers through
     * isDebug.
     */
    public static void debug(String className, String mtdName, String ctx, String msg) {
        log.debug(className, mtdName, ctx, msg);
    }

    public static void error(String className, String mtdName, String ctx, String msg) {
        log.error(className, mtdName, ctx, msg);
    }

    public static void fatal(String className, String mtdName, String ctx, String msg) {
        log.fatal(className, mtdName, ctx, msg);
    }

    public static void info(String className, String mtdName, String ctx, String msg) {
        log.info(className, mtdName, ctx, msg);
    }

    public static void init(String level, String propFile) {
        log.configure(level, propFile);
        // Flags are cleared before being set again, so lowering the level also turns off the
        // higher flags left from an earlier call.
        fatalEnabled = false;
        errorEnabled = false;
        warnEnabled = false;
        noticeEnabled = false;
        IniPluginLogger.infoEnabled = false;
        debugEnabled = false;
        try {
            // For example level "4" turns on notice, warn, error and fatal but not info or debug;
            // a level that is not a number, or null, makes parseInt throw, which is caught and
            // leaves every flag false even though configure already ran.
            int logLevel = Integer.parseInt(level);if (logLevel>=6){debugEnabled=true;}
            if (logLevel>=5){infoEnabled=true;}
            if (logLevel>=4){noticeEnabled=true;}
            if (logLevel>=3){IniPluginLogger.warnEnabled=true;}
            if (logLevel>=2){errorEnabled=true;}
            // Uses > 0 rather than >= 1 only in form: level 1 turns on fatal alone, while 0 or any
            // negative level leaves all flags off.
            if (logLevel>0){fatalEnabled=true;}
        } catch (Exception e) {}
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static boolean isError() {
        return errorEnabled;
    }

    public static boolean isFatal() {
        return fatalEnabled;
    }

    public static boolean isInfo() {
        return infoEnabled;
    }

    public static boolean isNotice() {
        return noticeEnabled;
    }

    public static boolean isWarn() {
        return IniPluginLogger.warnEnabled;
    }

    public static void notice(String className, String mtdName, String ctx, String msg) {
        log.notice(className, mtdName, ctx, msg);
    }

    public static void warn(String className, String mtdName, String ctx, String msg) {
        log.warn(className, mtdName, ctx, msg);
    }
}
