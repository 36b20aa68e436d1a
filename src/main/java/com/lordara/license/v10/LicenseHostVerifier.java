/*
 * Checks, as a LicenseVerifier, that license certificate text names the local host. The
 * constructor stores the text and sends output to System.out. doVerify hands the text to a new
 * LicenseChecker and turns a false result or an I/O failure into a LicenseException. The static
 * block sets legacyRuntime once when the class loads; if it is set, a rejected host also prints a
 * decoded notice to out before the exception is thrown.
 */
package com.lordara.license.v10;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.SocketException;

final class LicenseHostVerifier implements LicenseVerifier {
    private String licenseData = null;
    private PrintStream out = null;
    private static final short[] encodedStrings = {
        69, 62, -114, 50, 2024, 2048, 2046, 2050, 2141, 2006, 2049, 2104, 
	12749, 12704, -4758, -12483, 2011, 2059, 2046, 2079, 2056, 2047, 2073, 16561, 
	-1503, 5637, -12483, 17737, 2109, -1715, 5009, 3257, 5773, -17799, 2038, 1999, 
	2038, 2070, 2105, 1996, 2046, 2049, 2052, 2054, 2136, 16589, -12483, 13593, 
	5013, 2109, -12503, 19301, 6152, -19302, 17737, 1445, 1493, -1475, -8953, 17763, 
	2109, -1715, 9629, 373, -1311, 5368, -15775, 12986, 6141, -12959, 12988, 10918, 
	2025, -17733, 2049, 2122, 1989, 2066, 2041, 2061, -6543, 5105, -411, -10159, 
	17009, 6365, 1241, -663, -13687, 12696, 10677, -17214, 16897, 5329, -16067, 2027, 
	2079, 2056, 2048, 2046, 2050, 2047, 2100, 16897, 5329, -16067, 2027, 
	2079
    };

    /**
     * Feeds the argument arithmetic in doVerify; for example, configBits >>> 1 is 0x61, which is
     * 97.
     */
    private static int configBits = 0x000000C2;

    /**
     * Builds l+5 chars. The first is -20188-k, and each later one is the previous minus
     * encodedStrings[i] plus 2053, with i starting at m+4. For example, l=0 gives five chars,
     * reading entries m+4 through m+7.
     */
    private static String decodeVerifierText(final int k, final int l, final int m) {
	final short[] data = encodedStrings;
	int i = m + 4;
        int key = -20192 + 4 - k;
        final int length = l + 5;
        final char[] chars = new char[length];
        int j = 0;

        if(data == null) {
            key = key - length + 2053;
            i++;
        }

        // each following char is the previous one minus the next delta plus 2053
        while(true) {
            chars[j++] = (char)key;
            if (j == length) break;
            key = key - data[i] + 2053;
            i++;
        }
        return new String(chars);
    }

    // set when the system property contains the decoded marker on Java 1.3 or older
    private static boolean legacyRuntime = false;
    static {
	// 0xc2 & 0x0F is 2, so the property name has seven chars, with deltas read from index 2|0x44 =
	// 70, plus 4.
	int bits = 0xc2 & 0x0F;
	String property = System.getProperty(decodeVerifierText(-20299, bits,
				bits | 0x44)).toLowerCase();
	// Both conditions are required: the decoded marker must appear in the lowercased property
	// value, and the Java version must be 1.3 or lower.
	if (property != null && property.indexOf(decodeVerifierText(-20296, 0, 93)) != -1
	    && (LocalSystem.getJavaVersion() <= 1.3))
	{
	    legacyRuntime = true;
	}
    }

    public LicenseHostVerifier(String data) {
	licenseData = data;
	setOut(System.out);
    }

    @Override
    public final void doVerify()
                        throws LicenseException
    {
        LicenseChecker check;
        boolean result;

        check = new LicenseChecker();

        try {
	    result = check.checkSystemLicenseB64(licenseData);
	    if (result == false) {
		if (legacyRuntime) {
		    out.println(decodeVerifierText(-20264, configBits & 0x17f, 0));
		}
		throw new LicenseException(LicenseException.NOT_GRATED_HOST);
	    }
        } catch (SocketException se) {
	    // SocketException extends IOException, so it has to be caught first to get its own message
	    // prefix.
	    throw new LicenseException(LicenseException.UNKNOWN_ERROR, 
		decodeVerifierText(0, 13, 76) + se.toString());
        } catch (IOException ie) {
	    int bits = configBits;
	    // 0xC2 | 0xffffb019 is 0xFFFFB0DB, so l is key & 7 = 3 for an eight-char prefix, and m is
	    // 97.
	    int key = bits | 0xffffb019;
	    throw new LicenseException(LicenseException.UNKNOWN_ERROR,
		decodeVerifierText(key, key & 0x07, bits >>> 0x01) 
		    + ie.toString());
        }

    }

    @Override
    public final void setOut(OutputStream out) {
    	// A PrintStream is kept as it is and any other stream is wrapped, so println works on out.
    	if (out instanceof PrintStream) {
	    this.out = (PrintStream) out;
        } else {
	    this.out = new PrintStream(out);
        }
    }

}
