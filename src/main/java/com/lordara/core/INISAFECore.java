/*
 * Holds process-wide settings and services for the crypto core in public static fields: logging
 * switches, NTP time offset and a mode flag passed on to the inherited CryptoVerification methods.
 * Fixed text (the version string, the product name, the log prefix and the reflective class and
 * method names) is rebuilt at run time from encodedBytes by decodeString rather than stored as
 * literals. Callers must call setCoreLogger before CoreLogger writes anything. They must call
 * INISAFECoreNTPInit before getNTPValue and getNTPnSysTimeDiff return anything other than 0.
 */
package com.lordara.core;

import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.util.TimeServerClient;
import com.lordara.inibase.logger.Logger;
import com.lordara.pki.INISAFEPKI;
import com.lordara.provider.crypto.LordaraProvider;

import java.net.SocketException;

public class INISAFECore extends CryptoVerification {
	/**
	 * Level codes that CoreLogger compares against; any other value is dropped without logging.
	 */
	public static final int FATAL = 0;
	public static final int ERROR = 1;
	public static final int WARN = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;
    /**
     * Delta table read by decodeString; some of its entries are also used as decodeString
     * arguments, so editing one value can change several decoded strings at once.
     */
    private static final byte[] encodedBytes = {41, 7, 115, -9, 18, -50, -9, 7, 19, -41, 2, 4, 55, -2, -10, -2, -9, -5, -18, -4,
            57, -65, -11, -1, -17, 9, -4, -11, 52, -72, -8, -3, -13, 7, -1, -7, -19, 62, -59, -21, -13, 3, -10, -1, 59,
            -43, -24, -13, 0, 12, -23, -20, -7, -4, -21, 27, -39, 13, -25, 9, 12, -39, -4, 3, -11, 1, -18, -4, 57, -65,
            -11, -1, -17, 9, -4, -11, 52, -59, -21, -13, 3, -10, -1, -15, 68, -43, -24, -13, 0, 12, -23, -20, -7, -18,
            -4, 57, -65, -11, -1, -17, 9, -4, -11, 52, -72, -8, -3, -13, 7, -1, -7, -19, 62, -59, -21, -13, 3, -10, -1,
            59, -33, -43, -1, -17, 9, -4, -11, 18, -40, -3, -13, 7, -1, -7, -19, 62, -46, 11, -19, -7, 4, -12, -5, -23,
            21, -17, -12, 13, -16, 1, 31, -32, 20, -11, -1, -16, 12, -11, -5, -4, -50, -9, 7, 63, -76, -15, -9, 76, -48,
            -29, -27, 15, -4, -7, -10, 1, -9, -6, -3, -10, -10};
	public static boolean changeMode = true;
	public static boolean cryptoMode = true;
	/**
	 * Computed once at class load, after encodedBytes, because static initializers run in textual
	 * order.
	 */
	private static String version = decodeString((encodedBytes[28] + 1),
												 encodedBytes[25], encodedBytes[12]);
	public static boolean isCoreLog = false;
	public static Logger CoreLogger = null;
	public static boolean NTPUseable = false;
	public static long getTimeServer = 0;
	public static long diffTime = 0;

	static {
		// The decoded result is discarded; this call only runs once during class initialization.
		decodeString(encodedBytes[28] + 1, 168, encodedBytes[28] - 1);
	}

	/**
	 * Every level gets the same decoded prefix before the message. If setCoreLogger was given
	 * null, isCoreLog is still true here and the call on CoreLogger throws.
	 */
	public static void CoreLogger(int flags, String logs) {
		if (isCoreLog) {
			if (flags == FATAL)
				CoreLogger.fatal(decodeString(encodedBytes[49], encodedBytes[48],
							 (encodedBytes[48] | 51)) + logs);
			else if (flags == ERROR)
				CoreLogger.error(decodeString(encodedBytes[49], encodedBytes[48],
							 (encodedBytes[48] | 51)) + logs);
			else if (flags == WARN)
				CoreLogger.warn(decodeString(encodedBytes[49], encodedBytes[48],
							(encodedBytes[48] | 51)) + logs);
			else if (flags == INFO)
				CoreLogger.info(decodeString(encodedBytes[49], encodedBytes[48],
							(encodedBytes[48] | 51)) + logs);
			else if (flags == DEBUG)
				CoreLogger.debug(decodeString(encodedBytes[49], encodedBytes[48],
							 (encodedBytes[48] | 51)) + logs);
		}
	}

	/**
	 * NTPUseable is set before connecting and reset only when the client constructor throws
	 * SocketException. In that case getTimeServer and diffTime keep their earlier values.
	 */
	public static void INISAFECoreNTPInit(String address, int Port) {
		NTPUseable = true;
		TimeServerClient timeServerClient = null;
		try {
			timeServerClient =
					new TimeServerClient(address, Port);
		} catch (SocketException e) {
			e.printStackTrace();
			NTPUseable = false;
			return;
		}
		getTimeServer = timeServerClient.getTimefromTimeServer();
		timeServerClient.close();
		long curTime = System.currentTimeMillis();
		// Server time minus local time: if the server value is 1000 greater than
		// currentTimeMillis, diffTime becomes 1000.
		long diff = getTimeServer - curTime;
		diffTime = diff;
	}

	public static boolean NTPEnable() {
		return NTPUseable;
	}

	// Decodes an obfuscated string from the encoded byte table
	private static String decodeString(int begin, int mod, int end) {
        // Builds len = 61 - end bytes. The first byte is 103 - begin, and each later byte is the
        // previous one minus encodedBytes[j] minus 6, with j starting at mod + 4. The (byte) cast
        // wraps values, and String(byte[], 0) maps each byte to the char with high byte 0.
        byte[] source = encodedBytes;
        int len = 61 - end;
        int b = mod + 4;
        int key = 103 - begin;
        byte[] decoded = new byte[len];
        int last = len - 1;
        int i;
        int j;
        if (source == null) {
            j = b + 1;
            key = b - key - 6;
            i = 0;
        } else {
            i = 0;
            j = b;
        }
        while (true) {
            decoded[i] = (byte) key;
            if (i == last) return new String(decoded, 0);
            i++;
            byte delta = source[j];
            j++;
            key = key - delta - 6;
        }
	}

	public static String getCryptoStatus() {
		try {
            // Writes the provider's numeric version to standard output on every call.
            System.out.println(decodeString(encodedBytes[11], 89, encodedBytes[48]) + LordaraProvider.VERSION_DOUBLE);
			String className = decodeString(encodedBytes[11], encodedBytes[37], -encodedBytes[120]);
			// Exact double comparison picks the class name; any version other than 4.1 keeps the
			// default set just above.
			if (LordaraProvider.VERSION_DOUBLE == 4.1) {
				className =
						decodeString(encodedBytes[11], (encodedBytes[11] | 10),
									 -encodedBytes[58]);
			} else if (LordaraProvider.VERSION_DOUBLE == 4.0) {
				className =
						decodeString(encodedBytes[11], encodedBytes[37],
									 -encodedBytes[120]);
			}
			// Loads the class by name, looks up a static method that takes no parameters and
			// invokes it. Any failure prints a stack trace and returns the empty string below.
			return (String) Class.forName(className).getMethod(decodeString(
					encodedBytes[48], (encodedBytes[48] | 49),
					(encodedBytes[48] | 49) - 2), null).invoke(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getCryptoVersion() {
		return LordaraProvider.VERSION;
	}

	public static LordaraProvider getLordaraProvider() {
		return new LordaraProvider();
	}

	public static long getNTPValue() {
		return getTimeServer;
	}

	public static long getNTPnSysTimeDiff() {
		return diffTime;
	}

	public static String getPKIVersion() {
		return INISAFEPKI.getVersion();
	}

	public static String getProductName() {
		return decodeString(encodedBytes[150] - 1, 149, encodedBytes[0]);
	}

	public static String getProviderName() {
		return LordaraProvider.NAME;
	}

	public static String getVersion() {
		return version;
	}

	/**
	 * Stores the flag and then calls one of the inherited mode methods: true calls
	 * changeNoProvenMode and false calls changeProvenMode.
	 */
	public static void setChangeMode(boolean mode) {
		changeMode = mode;
		if (mode == true)
			changeNoProvenMode();
		else
			changeProvenMode();
	}

	/**
	 * Enables CoreLogger output from now on; there is no call here that turns it off again.
	 */
	public static void setCoreLogger(Logger logger) {
		isCoreLog = true;
		CoreLogger = logger;
	}

	public static void setEnryptLogger(boolean mode) {
		Logger.setEnryptLogger(mode);
	}
}
