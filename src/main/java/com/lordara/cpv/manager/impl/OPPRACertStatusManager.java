/*
 * Checks a certificate's status by sending a text request to a remote server named in a properties
 * file, then parsing the server's text reply. Each constructor loads up to 100 numbered server
 * entries into static arrays on OPPRACertStatusManagerParameters and registers those hosts with
 * SocketManager, so every instance reads whichever list was loaded last. engineIsValid takes the
 * first entry whose issuer text, and optional subject text, occurs in the certificate, builds a
 * version 5 or version 4 request, writes it and reads until the server closes. The reply bytes
 * then go to the parser for that version. Most literal text is rebuilt at run time by decodeString
 * from encodedValues.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class OPPRACertStatusManager extends CertStatusManagerSpi {
	/**
	 * Signed 16-bit deltas read by decodeString, plus a few entries that are read directly as
	 * numeric arguments, such as encodedValues[675] or encodedValues[1336]. Editing, inserting or
	 * removing any entry shifts the decoded text or argument of every call that reads that index,
	 * so the table must stay fixed unless each call is re-derived.
	 */
	private final static short[] encodedValues = {127, 25, -85, 109, 38, -15, -14, -31, 50, -4, -14, -82, -10981, -8305, -2277,
            21527, -12949, -8605, 2063, 4499, 14947, -14497, 559, 13911, -15071, -670, -4086, 19, 19777, -23, -19221,
            7895, -325, 11615, -21527, 6945, -3817, 18363, 26, 25, 4, -7, -45, 22, -12, -12, -15, 13, -98, -21527, 6953,
            14547, -16094, 4529, 603, -8874, 19, 19777, -8, -829, 15871, -14947, -4923, 19843, -14513, 540, -2186,
            16123, -16232, 4114, 12091, -12501, -6785, 19267, -7, -6, -5, -4, -3, -14569, 14559, -19869, 19852, -18,
            -10789, -3681, 14443, 38, -8, -9, -7, -26, -42, -14937, -1213, 16123, -13929, -761, 3711, -2977, 13911,
            -15071, -4799, 19843, -17317, 2935, -136, -5318, 19, 19777, -8, -9, -7, -26, -42, 77, -75, -29, -14741,
            1552, 13162, -14373, -3285, 17660, 21, -68, -8, -9, -7, -26, -42, -16141, -1185, 17299, -14905, -6473, 6423,
            14919, -15685, 4155, 599, -4828, -4086, 19, 19777, -23, 32, -2, -28, 21, 31, 6, 4, -8, -19, -3, -10, -78,
            -18, 17, -35, -8, -9, -7, -26, -42, -18093, 18075, -11892, 950, 10915, -14513, 540, -2186, 16123, -21417,
            7444, -982, 14919, -15685, 4155, 599, -4828, -4086, 19, 19777, -23, -14552, -5221, 19746, -14373, -3285,
            17631, 17, -35, -9, -9, -9, -9, -9, -8, -13, -23, 38, -8, -9, -7, -26, -42, -14265, 3603, 10635, -14741,
            1552, 13162, -14373, -3285, 17631, -16204, 75, 1174, 14919, -16120, -5189, 10378, -4828, -4086, 19, 19777,
            -10, -9, -9, -9, -20, 3, -9, -13, -6, 9, 4, -5, -26, 4, -87, 3, -8, -22, -8, -9, -7, -26, -42, 77, -74, -30,
            -14741, 1552, 13162, -14373, -3285, 17660, 21, -68, 10, 26, 9, -30, 4, -20, -7, -10, 52, -8, -9, -7, -26,
            -42, 77, -75, -29, -14552, -5221, 19746, -14373, -3285, 17660, 21, -68, -20, -11, 9, 13, -11, -2, -16, -23,
            38, -8, -9, -7, -26, -42, -14265, 3603, 10635, -14552, -5221, 19746, -14373, -3285, 3075, 14547, -15889,
            191, 4736, -8874, 19, 19777, 28, 25, -28, -1, -14, -11, 8, -8, -9, -7, -26, -42, -14937, -1213, 16123,
            -14849, 14831, -14552, -5221, 19746, -17877, 2175, 1755, -7625, 21527, -14356, -1885, 1847, -150, 579,
            13911, -15071, -670, -4086, 19, 19777, -23, -14552, -5221, 19746, -14373, -3285, 17631, 17, -35, -12, -5,
            -13, -3, -12, -10, -11, -5, -11, -9, -9, -9, -4, -16, -6, -12, -6, -12, -2, -12, -5, -13, -3, -12, -10, -11,
            -5, -11, -9, -9, -9, -4, -16, -6, -12, -6, -12, -6, -12, -5, -13, -3, -12, -10, -11, -5, -11, -9, -9, -9,
            -4, -16, -6, -12, -6, -12, -5, -12, 25, 22, -6, -7, -12, -5, -13, -3, -12, -10, -11, -5, -11, -9, -9, -9,
            -4, -16, -6, -12, -6, -12, -1, -17, 1, 31, 6, 4, -8, -19, -3, -10, -13, -2, -16, -5, -2, -20, -4, -10, -8,
            -9, -7, -26, -42, -18093, 18075, -14349, -6960, 10338, 10935, -15889, 15871, -14497, -5373, 19843, -19256,
            867, -1098, 19451, 26, -11, -34, 24, 33, -9, -7, -25, 4, -82, -18, -14356, -2858, -4349, 21527, -16133,
            1768, -5126, 5535, 13911, -15071, 5, -684, -4086, 19, 19777, -8, -9, -7, -26, -42, -17317, 2935, 14355,
            -10772, -4929, 1166, 14499, -14481, -3302, -1708, 4519, -796, -4086, 19, 19777, -23, -14500, -3945, 4071,
            -2858, 17195, 30, -8, -9, -7, -26, -28, 21, -26, -6, -8, -27, 13, -11, -2, -15, -23, 38, -8, -9, -7, -26,
            -42, -14265, 3603, 10635, -14741, 1552, 13162, -14373, -3285, 3075, 14547, -14373, -1644, 5055, -8874, 19,
            19777, -13, -22, 26, -6, -1, -24, 4, -40, -6, -13, -8, -9, -7, -26, -42, 77, -75, -29, -14937, -1213, 16123,
            -14849, 14831, -14552, -5221, 19746, -17877, 2175, 1755, -7625, 21527, -14356, -1885, 1847, -150, 579,
            13911, -15071, -670, -4086, 19, 1399, 1975, 10939, -14513, 540, -2186, -5413, 21527, -11353, -9641, 20967,
            -19473, 4519, -796, -4086, 19, 19763, 5, -14, -23, 38, -8, -9, -7, -26, -42, -16141, -737, 1111, 15731,
            -19641, 1843, 2843, 14919, -14360, -1677, 5058, -10033, 20967, -14629, 3663, 10939, -16029, 3454, -2008,
            14547, -16204, 75, 5167, -8874, 19, 19777, -58, -21, 39, -10, -6, -7, -32, 21, -19, -11, -2, -48, -15, 10,
            -24, -18, -23, 38, -8, -9, -7, -26, -42, -14552, -5221, 19746, -14373, -3285, 3075, 14547, -11549, -4132,
            15654, -10597, 10579, -21369, 67, 3191, 18075, -18045, 6015, 1068, -8874, 19, 19777, -29, 5, -9, -19, -11,
            -2, 3, -9, -9, -21, 3, -9, -8, -22, 3, -9, -9, -9, -8, -22, -9, -9, -9, -9, -9, -14, -9, -39, -14741, 1552,
            13162, -14373, -3285, 17631, 17, -35, -12, -5, -13, -3, -12, -10, -11, -5, -11, -9, -9, -9, -5, -15, -2,
            -16, -3, -15, -6, -12, -5, -18, -14500, -5318, 19, 19777, -23, -14552, -5221, 19746, -14373, -3285, 17631,
            17, -35, -12, -5, -13, -3, -12, -10, -11, -5, -11, -9, -9, -9, -5, -15, -2, -16, -3, -15, -6, -12, -6,
            -3681, 14443, -14513, 540, -2186, -3729, 19843, 38, -8, -9, -7, -26, -42, -14937, 14919, -19256, 867, -1098,
            19451, 26, -11, -34, 24, 33, -9, -7, -25, 4, -82, -14946, -1213, 16123, -17421, -3612, 10058, 10939, -14513,
            540, -2186, -5413, 21527, -15077, -4724, -26, 19, 19777, -9, -39, -14552, -5221, 19746, -14373, -3285,
            17631, 17, -35, -8, -9, -7, -26, -42, -11325, -317, 11615, -10772, -4929, 1166, 14499, -14481, -3302, -1708,
            4519, -796, -4086, 19, 19777, -23, -14500, -3945, 4071, -2858, 17195, 30, -8, -9, -7, -26, -28, -8, -9, -7,
            -26, -28, -8, -9, -7, -26, -42, 77, -74, -30, -14937, -1213, 16123, -14849, 14831, -14552, -5221, 19746,
            -17877, 2175, 1755, -7625, 21527, -14356, -1885, 1847, -150, 579, 13911, -15071, -670, -4086, 19, 25, 22,
            -6, -7, -84, -18, 17, -35, -11, -6, -25, -8, -9, -7, -26, -42, -14513, 540, -2186, 16123, -16232, 4114,
            12091, -14265, 3603, 10635, -14741, 1552, 13162, -14373, -3285, 17631, -16204, 75, 1174, 14919, -15685,
            4155, 599, -4828, -4086, 19, 19777, 1399, 1975, 10939, -14513, 540, -2186, -5413, 21527, -11353, -9641,
            1503, 4519, -796, -4086, 19, 19777, -23, -7, -8, -9, -7, -26, -42, 77, -74, -30, -14552, -5221, 19746,
            -14373, -3285, 17660, 21, -68, -8, -9, -7, -26, -42, -16141, -1185, -1073, 18363, -14513, 540, -2186, 16123,
            -16232, 4114, 12091, -14265, 3603, 10635, -14741, 1552, 13162, -14373, -3285, 17631, -16008, 310, 743,
            14919, -15685, 4155, 599, -4828, -4086, 19, 19777, -23, -14741, 1552, 13162, -14373, -3285, 17631, 17, -35,
            -12, -5, -13, -3, -12, -10, -11, -5, -11, -9, -9, -9, -5, -15, -2, -16, -6, -12, -6, -12, -2, -12, -5, -13,
            -3, -12, -10, -11, -5, -11, -9, -9, -9, -5, -15, -2, -16, -6, -12, -6, -12, 0, -12, -23, 38, -8, -9, -7,
            -26, -42, -17317, 2935, 14355, -14356, -2858, -897, 18075, -13173, 943, 1268, -8874, 19, 19777, 38, -12, -5,
            -9, -57, 25, 4, -7, 18, -2, 3, -9, -9, -21, 3, -9, -8, -22, -8, -9, -7, -26, -42, 26, 32, -12, -13, 0, -3,
            8, 8, -26, 3, -17, 6, -24, 4, -8, -92, 68, -1, -11, -8, -93, 57, -6, -78, 38, -8, -9, -7, -26, -7, 25, 4,
            -7, -42, 24, -28, 10, -8, -11, -47, 11, 4, -22, -3, -11, 4, -43, 8, 8, -26, 3, -17, 6, -24, 4, -8, -78,
            1399, 1975, 10939, -14513, 540, -2186, -5413, 21527, -10625, -7820, 4071, 418, 13911, -19473, 4519, -796,
            -4086, 19, 19777, -23, -8, -9, -7, -26, -42, 77, -74, -30, -14552, -5221, 19746, -9, -14373, -3285, 17660,
            21, -68, -14, 2, -2, -23, -17, -23, 38, -8, -9, -7, -26, -42, -16029, 3454, 12548, -11892, -3806, 1115,
            14547, -14244, -4034, 7316, -8874, 19, 19777, -8, -9, -7, -26, -42, -16141, -1185, -1073, 18363, -17065,
            5031, 12007, -14513, 540, -2186, 16123, -16232, 4114, 12091, -14265, 3603, 10635, -14552, -5221, 19746,
            -14373, -3285, 17631, -15889, 191, 15671, -14104, 14086, -14853, -3285, -3425, 21527, -17421, 1208, 5282,
            -4828, -4086, 19, 19777, -23, -14552, -5221, 19746, -14373, -3285, 17631, 17, -35, 7444, 3002, 10935,
            -16253, 1524, 222, 14471, -14513, 540, -2186, -5413, 21527, -16133, 1768, -5126, 5535, 13911, -15071, 5,
            -684, -4086, 19, 19777, -8, -9, -7, -26, -28, 27, -26, -7, 35, -20, -8, -8, -9, -7, -26, -42, -14937, -1213,
            16123, -14849, 14831, -14552, -5221, 19746, -17877, 2175, 1755, 13911, -20977, 6451, -7037, 21527, 7, -25,
            -14500, -5318, 19, 19777, 13, -11, -2, -44, 27, -6, -22, -13, 2935, 14355, 18, 33, -9, -7, -25, 4};
	/**
	 * Not final, and ORed into offsets, lengths and seeds throughout the class. With the value 16,
	 * decoderSeed|37 is 53 and decoderSeed|38 is 54, which decodeString turns into lengths of 2
	 * and 1. Changing this value changes every decoded string.
	 */
	private static int decoderSeed = 16;

    /**
     * When this is null or empty, each request builder derives a two-character code from the
     * certificate's policies extension and stores it here. Later requests on the same instance
     * reuse that code, even for a certificate with other policies.
     */
    private String policyId = null;
    
    /**
     * Null until either a caller passes Properties or loadConfiguration reads them from
     * managerParameters.propertiesPath.
     */
    private Properties properties = null;
    
    /**
     * Only propertiesPath is read from this instance. Everything loadConfiguration parses goes
     * into static fields of OPPRACertStatusManagerParameters instead.
     */
    private OPPRACertStatusManagerParameters managerParameters;

    /**
     * Uses the configured properties file and leaves the policy code to be derived from each
     * certificate.
     */
    public OPPRACertStatusManager(CertStatusManagerParameters paramSpec)
            throws InvalidAlgorithmParameterException {
        super(paramSpec);

        // The type check runs after super(paramSpec), so the superclass constructor has already
        // received the object before a wrong type is rejected.
        if (!(paramSpec instanceof OPPRACertStatusManagerParameters)) {
            throw new InvalidAlgorithmParameterException(decodeString(1135, encodedValues[234], decoderSeed|0xffffd5a4));
        }

        // Needed before loadConfiguration, which reads propertiesPath from this field.
        managerParameters = (OPPRACertStatusManagerParameters)paramSpec;

        // Rewrites the shared static server list, so creating any instance reconfigures every
        // existing one.
        loadConfiguration();
    }

    /**
     * A non-empty policy stops the request builders from deriving a policy code from the
     * certificate.
     */
    public OPPRACertStatusManager(CertStatusManagerParameters paramSpec,
                                  String policy)
            throws InvalidAlgorithmParameterException {
        super(paramSpec);

        if (!(paramSpec instanceof OPPRACertStatusManagerParameters)) {
            throw new InvalidAlgorithmParameterException(decodeString(1135, encodedValues[234], decoderSeed|0xffffd5a4));
        }

        managerParameters = (OPPRACertStatusManagerParameters)paramSpec;
        // This value is sent as-is. Unlike a derived code, it is not limited to two characters.
        policyId = policy;

        loadConfiguration();
    }

    /**
     * Takes both a fixed policy and ready-made Properties, which skips reading the file.
     */
    public OPPRACertStatusManager(CertStatusManagerParameters paramSpec,
                                  String policy, Properties ppt)
            throws InvalidAlgorithmParameterException {
        super(paramSpec);

        if (!(paramSpec instanceof OPPRACertStatusManagerParameters)) {
            throw new InvalidAlgorithmParameterException(decodeString(1135, encodedValues[234], decoderSeed|0xffffd5a4));
        }

        managerParameters = (OPPRACertStatusManagerParameters)paramSpec;

        policyId = policy;

        // A null ppt leaves properties null, so loadConfiguration falls back to reading the file
        // at propertiesPath.
        if (ppt != null) {
            properties = ppt;
        }

        loadConfiguration();
    }

    /**
     * Same as the policy-and-properties form, but the policy code is derived from each
     * certificate.
     */
    public OPPRACertStatusManager(CertStatusManagerParameters paramSpec, Properties ppt)
            throws InvalidAlgorithmParameterException {
        super(paramSpec);

        if (!(paramSpec instanceof OPPRACertStatusManagerParameters)) {
            throw new InvalidAlgorithmParameterException(decodeString(1135, encodedValues[234], decoderSeed|0xffffd5a4));
        }

        managerParameters = (OPPRACertStatusManagerParameters)paramSpec;

        // As in the other constructors, passing null here means the file is read instead.
        if (ppt != null) {
            properties = ppt;
        }

        loadConfiguration();
    }
    
    // Decodes a string from the encoded table: n is the start offset, m gives the length, seed the first char.
    private static String decodeString(int n, int m, int seed) {
    	// The first character's code is -10748 minus seed, so seed alone picks the first
    	// character.
    	int v = -10748 - seed;
    	short[] _e = encodedValues;
    	// The length argument is inverted. The character count is 55 minus m, so m=46 yields 9
    	// characters, 53 yields 2 and 54 yields 1. m must be below 55 for at least one character
    	// to exist.
    	m = 55 - m;
    	// Deltas are read starting four entries past the given offset. With n=0 the first delta
    	// comes from index 4.
    	n += 4;
    	
    	char[] c = new char[m];
    	int i = 0;
    	if (_e == null) {
    		v = m + n + 9;
    		n += 1;
    	}
    	
        // Each pass stores the running value and stops once m characters are written. Otherwise it
        // adds the next entry plus 9. A result of m characters therefore consumes m-1 entries, n+4
        // through n+m+2. For example, n=0 and 9 characters read indices 4 to 11.
        while (true) {
        	int j = i + 1;
        	// The char cast keeps the low 16 bits, so a negative or oversized running total wraps
        	// into the 0 to 65535 range.
        	c[i] = (char) v;
        	
            if (j == m) {
                break;
            }

            // The sum is cumulative: each character equals the previous one plus entry plus 9, not
            // entry plus 9 alone.
            v += _e[n] + 9;
            
            i = j;
            n += 1;
        }
        
        // Nothing is cached. Every call rebuilds the string, including calls inside loops such as
        // the padding loops.
        return new String(c);
    }

    /**
     * Builds a version 5 request, always in the non-advanced form. This is the form
     * engineIsValid(X509Certificate) uses. The request is a 24-character header followed by a
     * '$'-separated body. The header holds a two-character prefix, fourteen timestamp digits, a
     * four-character field and the body length padded to four digits. The same text comes from the
     * two-argument form when advanced is false.
     */
    private String buildRequest(X509Certificate caCert) {
        // Only the issuer DN's string form is tested, with plain substring search. Matching is
        // case-sensitive and depends on how getIssuerDN formats the name.
        String issuerDN = caCert.getIssuerDN().toString();
        String issuerCode = null;

        // The tests run in order and the first decoded substring found wins, so a DN containing
        // several of them gets the earliest code. Every branch yields a two-character code: a
        // length argument of 53 gives 55-53=2 characters.
        if (issuerDN.indexOf(decodeString(705, -encodedValues[675], -10869)) >= 0) {
        	int n = decoderSeed | 38;
            issuerCode = decodeString(n, n - 1, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|519, 46, decoderSeed|0xffffd5a0)) >= 0) {
        	int n = decoderSeed | 37;
            issuerCode = decodeString(70, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|1090, 46, -10815)) >= 0) {
        	int n = decoderSeed | 37;
            issuerCode = decodeString(71, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|1346, 46, decoderSeed|0xffffd5a1)) >= 0) {
        	int n = decoderSeed | 37;
            issuerCode = decodeString(72, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|652, -encodedValues[1172], decoderSeed|0xffffd581)) >= 0) {
        	int n = decoderSeed | 37;
            issuerCode = decodeString(73, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|268, -encodedValues[675], -encodedValues[675]|0xffffd586)) >= 0) {
        	int n = decoderSeed | 37;
            issuerCode = decodeString(-encodedValues[253], n, decoderSeed|0xffffd5c4);
            
        } else {
        	// Used when none of the decoded substrings occur in the issuer DN.
        	int n = decoderSeed | 37;
            issuerCode = decodeString(226, n, -10805);
            
        }

        // toString(10) gives decimal digits, so toUpperCase has no effect on them.
        String serialHex = caCert.getSerialNumber().toString(10).toUpperCase();
        int lenS = serialHex.length();

        // Each pass prepends one decoded character, since a length argument of 54 gives 1
        // character. A 5-digit serial gets 7 characters prepended to reach 12. A serial of 12 or
        // more digits is left unchanged.
        for (int k = 0; k < 12 - lenS; k++) {
        	int n = decoderSeed | 38;
            serialHex = decodeString(227, n, decoderSeed|0xffffd5c4) + serialHex;
        }

        // Timestamp.toString renders in the JVM's default time zone as year-month-day
        // hour:minute:second.fraction, so the request time follows the host clock and zone.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Only the first 19 characters of this string are sliced below, so the appended suffix
        // lies beyond every substring that is taken.
        String nowStr = now.toString() + decodeString(227, encodedValues[271], decoderSeed|0xffffd5c4);

        // Derivation happens once. The result is stored in the policyId field, so the next call
        // skips this block.
        if (policyId == null || policyId.equals("")) {
        	int logKey = encodedValues[1088];
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(logKey, logKey, logKey|0xffffd5e4));
        	
            // Asks for the policies extension by its decoded OID string. A null result, meaning
            // the extension is absent, goes straight to the default code.
            byte[] oid = caCert.getExtensionValue(decodeString(449, 46, decoderSeed|0xffffd5c2));

            String policyIdFromOid = null;
            if (oid != null && oid.length != 0) {
                // Any parsing error is swallowed and leaves policyIdFromOid null, which also ends
                // in the default branch at the bottom.
                try {
                    CertificatePolicies ext = new CertificatePolicies(oid);

                    String lastPolicyId = null;
                    // Every PolicyInfo overwrites lastPolicyId, so only the last policy listed in
                    // the extension is used.
                    for (Enumeration pE = ext.elements(); pE.hasMoreElements();) {
                        PolicyInfo policyInfo = (PolicyInfo) pE.nextElement();
                        lastPolicyId = policyInfo.getPolicyID().getName().trim();
                    }
                    policyIdFromOid = lastPolicyId;
                } catch (Exception e) {
                }
            }

            // Maps the trimmed policy OID to a two-character code. Some groups list several OIDs
            // that share one code. The null checks send an unreadable or missing extension to the
            // final else.
            if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(359, encodedValues[1336], decoderSeed|0xffffd5c3)) ||
                            policyIdFromOid.equals(decodeString(1064, encodedValues[485], decoderSeed|0xffffd5c3)) ||
                            policyIdFromOid.equals(decodeString(741, encodedValues[485], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 37;
                policyId = decodeString(73, n, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(397, encodedValues[1336], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 37;
                policyId = decodeString(70, n, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(decoderSeed|362, encodedValues[1336], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 38;
                policyId = decodeString(n, n - 1, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(decoderSeed|1027, encodedValues[485], decoderSeed|0xffffd5c3)) ||
                            policyIdFromOid.equals(decodeString(776, encodedValues[485], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 38;
                policyId = decodeString(n, n - 1, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(421, encodedValues[485], decoderSeed|0xffffd5c3)))) {
                policyId = decodeString(decoderSeed|965, decoderSeed|0x25, -10802);
                
            } else {
            	// Default code for any policy OID not listed above.
            	int n = decoderSeed | 37;
                policyId = decodeString(72, n, decoderSeed|0xffffd5c4);
            }
        }

        // Header layout: a two-character decoded prefix, then year, month, day, hour, minute and
        // second digits. These are cut from the Timestamp text at offsets 0-4, 5-7, 8-10, 11-13,
        // 14-16 and 17-19, skipping the separators at 4, 7, 10, 13 and 16, for fourteen digits in
        // all.
        StringBuffer signature = new StringBuffer();
        signature.append(decodeString(decoderSeed|714, decoderSeed|0x25, -10801))
        		 .append(nowStr.substring(0, 4))
        		 .append(nowStr.substring(5, 7))
        		 .append(nowStr.substring(8, 10))
        		 .append(nowStr.substring(11, 13))
        		 .append(nowStr.substring(14, 16))
        		 .append(nowStr.substring(17, 19));
        // decoderSeed|35 is 51, so this appends a four-character field. The header is now 20
        // characters, and the four-digit length below brings it to 24.
        int n = decoderSeed | 35;
        signature.append(decodeString(194, n, decoderSeed|0xffffd5c4));
        
        // Body: a decoded lead-in, the issuer code, '$', the policy code, '$', a one-character
        // field, '$', the padded serial, and a nine-character decoded trailer (length argument
        // 46).
        StringBuffer data = new StringBuffer();
        data.append(decodeString(229, -encodedValues[578], decoderSeed|0xffffd5a1))
        	.append(issuerCode)
        	.append('$')
        	.append(policyId)
        	.append('$')
        	.append(decodeString(229, decoderSeed|0x26, decoderSeed|0xffffd5c3))
        	.append('$')
        	.append(serialHex)
        	.append(decodeString(decoderSeed|1100, 46, -10784));

        // The length counts characters of the body only, not the header, and it is taken before
        // the body is joined to the header.
        String dataLen = Integer.toString(data.length());
        int lenD = dataLen.length();

        // Pads to four digits with one decoded character per pass: a body of 87 characters gives
        // "87" plus 2 prepended characters. A body of 10000 or more characters yields an unpadded
        // field of five or more digits.
        for (int k = 0; k < 4 - lenD; k++) {
        	int m = decoderSeed | 38;
            dataLen = decodeString(227, m, decoderSeed|0xffffd5c4) + dataLen;
        }

        // The length field must precede the body. The header and body are then returned as one
        // string.
        signature.append(dataLen);
        signature.append(data);

        return signature.toString();
    }

    /**
     * Same request layout as the single-argument builder. The only difference is that advanced
     * selects an alternative decoded trailer for the body. This form also logs the full request at
     * debug level before returning it.
     */
    private String buildRequest(X509Certificate caCert, boolean advanced) {
        String issuerDN = caCert.getIssuerDN().toString();
        String issuerCode = null;

        // Issuer matching is identical to the single-argument builder: the first decoded substring
        // found in the DN sets a two-character code.
        if (issuerDN.indexOf(decodeString(705, -encodedValues[675], -10869)) >= 0) {
        	int n = decoderSeed | 38; 
            issuerCode = decodeString(n, n - 1, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|519, 46, decoderSeed|0xffffd5a0)) >= 0) {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(70, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|1090, 46, -10815)) >= 0) {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(71, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|1346, 46, decoderSeed|0xffffd5a1)) >= 0) {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(72, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|652, -encodedValues[1172], decoderSeed|0xffffd581)) >= 0) {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(73, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|268, -encodedValues[675], -encodedValues[675]|0xffffd586)) >= 0) {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(-encodedValues[253], n, decoderSeed|0xffffd5c4);
            
        } else {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(226, n, -10805);
            
        }

        String serialHex = caCert.getSerialNumber().toString(10).toUpperCase();
        int lenS = serialHex.length();

        for (int k = 0; k < 12 - lenS; k++) {
        	int n = decoderSeed | 38; 
            serialHex = decodeString(227, n, decoderSeed|0xffffd5c4) + serialHex;
        }

        Timestamp now = new Timestamp(System.currentTimeMillis());
        String nowStr = now.toString() + decodeString(227, encodedValues[271], decoderSeed|0xffffd5c4);

        // Shares the policyId field with the other builders, so whichever builder runs first on an
        // instance fixes the derived code for all of them.
        if (policyId == null || policyId.equals("")) {
        	int logKey = encodedValues[1088];
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(logKey, logKey, logKey|0xffffd5e4));

            byte[] oid = caCert.getExtensionValue(decodeString(449, 46, decoderSeed|0xffffd5c2));

            String policyIdFromOid = null;
            if (oid != null && oid.length != 0) {
                try {
                    CertificatePolicies ext = new CertificatePolicies(oid);

                    String lastPolicyId = null;
                    for (Enumeration pE = ext.elements(); pE.hasMoreElements();) {
                        PolicyInfo policyInfo = (PolicyInfo) pE.nextElement();
                        lastPolicyId = policyInfo.getPolicyID().getName().trim();
                    }
                    policyIdFromOid = lastPolicyId;
                } catch (Exception e) {
                }
            }

            if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(359, encodedValues[1336], decoderSeed|0xffffd5c3)) ||
                            policyIdFromOid.equals(decodeString(1064, encodedValues[485], decoderSeed|0xffffd5c3)) ||
                            policyIdFromOid.equals(decodeString(741, encodedValues[485], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 37; 
                policyId = decodeString(73, n, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(397, encodedValues[1336], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 37; 
                policyId = decodeString(70, n, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(decoderSeed|362, encodedValues[1336], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 38; 
                policyId = decodeString(n, n - 1, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(decoderSeed|1027, encodedValues[485], decoderSeed|0xffffd5c3)) ||
                            policyIdFromOid.equals(decodeString(776, encodedValues[485], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 38; 
                policyId = decodeString(n, n - 1, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(421, encodedValues[485], decoderSeed|0xffffd5c3)))) {
                policyId = decodeString(decoderSeed|965, decoderSeed|0x25, -10802);
                
            } else {
            	int n = decoderSeed | 37; 
                policyId = decodeString(72, n, decoderSeed|0xffffd5c4);
            }
        }

        // Same 24-character header as the single-argument builder: prefix, fourteen timestamp
        // digits, a four-character field, then the padded length.
        StringBuffer signature = new StringBuffer();
        signature.append(decodeString(decoderSeed|714, decoderSeed|0x25, -10801));
        signature.append(nowStr.substring(0, 4));
        signature.append(nowStr.substring(5, 7));
        signature.append(nowStr.substring(8, 10));
        signature.append(nowStr.substring(11, 13));
        signature.append(nowStr.substring(14, 16));
        signature.append(nowStr.substring(17, 19));
        int n = decoderSeed | 35; 
        signature.append(decodeString(194, n, decoderSeed|0xffffd5c4));

        // Body fields up to the serial match the single-argument builder. The trailer is appended
        // next.
        StringBuffer data = new StringBuffer();
        data.append(decodeString(229, -encodedValues[578], decoderSeed|0xffffd5a1))
        	.append(issuerCode)
        	.append('$')
        	.append(policyId)
        	.append('$')
        	.append(decodeString(229, decoderSeed|0x26, decoderSeed|0xffffd5c3))
        	.append('$')
        	.append(serialHex);

        // When advanced is false, the trailer is the same nine-character one the single-argument
        // builder uses, so both builders then produce identical text.
        if (advanced) {
            data.append(decodeString(711, encodedValues[1336], -10784));
        } else {
            data.append(decodeString(decoderSeed|1100, 46, -10784));
        }

        // Measured after the trailer is appended, so the advanced trailer's length is included in
        // the length field.
        String dataLen = Integer.toString(data.length());

        int lenD = dataLen.length();
        for (int k = 0; k < 4 - lenD; k++) {
        	int m = decoderSeed | 38; 
            dataLen = decodeString(227, m, decoderSeed|0xffffd5c4) + dataLen;
        }

        signature.append(dataLen);

        // The logged text contains the whole request, serial number included.
        INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(decoderSeed|227, encodedValues[4], decoderSeed|0xffffd5a5) + signature.toString() + data + decodeString(267, decoderSeed|0x25, -10780));
        // The header is still a StringBuffer here, so it is turned into a string and joined with
        // the body.
        return signature.toString() + data;
    }

    /**
     * Fills the shared static server list from properties. It runs from every constructor, and
     * each run replaces the list any earlier instance loaded.
     */
    private void loadConfiguration() {
        // Read from disk only when no Properties were passed in. A caller-supplied object is used
        // as given.
        if (properties == null) {
            properties = new Properties();

            FileInputStream fis = null;
            try {
                // propertiesPath must be set on the parameters object before construction, or
                // opening the file fails here.
                fis = new FileInputStream(managerParameters.propertiesPath);
                properties.load(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Six parallel vectors collect one value per accepted entry. The same index across them
        // describes a single server.
        Vector versions = new Vector();
        Vector ipAddrs = new Vector();
        Vector ports = new Vector();
        Vector issuers = new Vector();
        Vector subjects = new Vector();
        Vector advanced = new Vector();

        // raCode is static and shared. It falls back to a decoded default when the key is missing,
        // and the value is trimmed.
        OPPRACertStatusManagerParameters.raCode =
                properties.getProperty(decodeString(1324, -encodedValues[1179], decoderSeed|0xffffd5a5),
                        decodeString(encodedValues[313], encodedValues[313] & 0x73, decoderSeed|0xffffd5c4)).trim();

        // All indices from 1 to 100 are probed, so numbering may have gaps. Entries numbered above
        // 100 are ignored.
        for (int i = 1; i <= 100; i++) {
            // 0x365 with bit 16 set is 885, and 885 & 0xbb is 49, so every key starts with a
            // six-character decoded prefix (55-49=6).
            int prefixKey = decoderSeed | 0x365;
            int prefixLength = prefixKey & 0xbb;
            // Each key is the prefix, then the entry number, then a field suffix. Entry 3's
            // version is read from prefix + "3" + the version suffix.
            String version = properties.getProperty(decodeString(prefixKey, prefixLength, prefixLength|0xffffd584) + i + decodeString(decoderSeed|426, -encodedValues[1172], decoderSeed|0xffffd5c6), "");
            String ipAddr = properties.getProperty(decodeString(prefixKey, prefixLength, prefixLength|0xffffd584) + i + decodeString(decoderSeed|1098, encodedValues[271], decoderSeed|0xffffd5c6), "");
            String port = properties.getProperty(decodeString(prefixKey, prefixLength, prefixLength|0xffffd584) + i + decodeString(encodedValues[1201] - 1, encodedValues[8], decoderSeed|0xffffd5c6), "");
            String issuer = properties.getProperty(decodeString(prefixKey, prefixLength, prefixLength|0xffffd584) + i + decodeString(decoderSeed|1356, -encodedValues[675], decoderSeed|0xffffd5c6), "");
            String subject = properties.getProperty(decodeString(prefixKey, prefixLength, prefixLength|0xffffd584) + i + decodeString(decoderSeed|298, -encodedValues[1172], decoderSeed|0xffffd5c6), "");
            // Unlike the other fields, the advanced flag has a decoded default rather than an
            // empty one, so an entry may leave it out.
            String advancedFlag = properties.getProperty(decodeString(prefixKey, prefixLength, prefixLength|0xffffd584) + i + decodeString(259, 46, decoderSeed|0xffffd5c6), decodeString(1223, encodedValues[8], decoderSeed|0xffffd58e));

            // Subject is not required. An empty subject later matches any certificate subject. The
            // other five values must all be present for an entry to count.
            if (!version.equals("") && !ipAddr.equals("") && !port.equals("") && !issuer.equals("") && !advancedFlag.equals("")) {
                int tempVersion = 0;
                try {
                    // A non-numeric version or port skips only this entry, with a warning naming
                    // its number and the bad value.
                    tempVersion = Integer.parseInt(version);
                } catch (Exception e) {
                    e.printStackTrace();
                    INISAFECore.CoreLogger(INISAFECore.WARN, decodeString(decoderSeed|487, encodedValues[43], decoderSeed|0xffffd5a5) + i + decodeString(decoderSeed|130, -encodedValues[1179], decoderSeed|0xffffd5c6) + version);
                    continue;
                }
                // The port is parsed but not range-checked. Whatever number is given goes to
                // SocketManager.
                int tempPort = 0;
                try {
                    tempPort = Integer.parseInt(port);
                } catch (Exception e) {
                    e.printStackTrace();
                    INISAFECore.CoreLogger(INISAFECore.WARN, decodeString(decoderSeed|837, encodedValues[43], decoderSeed|0xffffd5a5) + i + decodeString(decoderSeed|905, 46, decoderSeed|0xffffd5c6) + port);
                    continue;
                }
                // All six vectors are appended together, only after both parses succeed, which
                // keeps their indices aligned.
                versions.add(new Integer(tempVersion));
                ipAddrs.addElement(ipAddr);
                ports.addElement(new Integer(tempPort));
                issuers.addElement(issuer);
                subjects.addElement(subject);
                advanced.addElement(advancedFlag);
            }
        }

        // Uses the same decoded name that addHost uses below, so hosts registered by an earlier
        // load are dropped before the new list is added.
        SocketManager.removeHost(decodeString(1124, -encodedValues[1179], decoderSeed|0xffffd5a5));
        // Every array is sized from an aligned vector, so all six share one length. engineIsValid
        // relies on that when it indexes them by the issuers loop.
        OPPRACertStatusManagerParameters.versions = new int[ipAddrs.size()];
        OPPRACertStatusManagerParameters.ipAddrs = new String[ipAddrs.size()];
        OPPRACertStatusManagerParameters.ports = new int[ipAddrs.size()];
        OPPRACertStatusManagerParameters.issuers = new String[issuers.size()];
        OPPRACertStatusManagerParameters.subjects = new String[subjects.size()];
        OPPRACertStatusManagerParameters.advanced = new String[advanced.size()];

        // Preserves property numbering order. That order decides which entry wins when several
        // issuers match a certificate.
        for (int i = 0; i < OPPRACertStatusManagerParameters.ipAddrs.length; i++) {
            OPPRACertStatusManagerParameters.versions[i] = ((Integer) versions.elementAt(i)).intValue();
            OPPRACertStatusManagerParameters.ipAddrs[i] = (String) ipAddrs.elementAt(i);
            OPPRACertStatusManagerParameters.ports[i] = ((Integer) ports.elementAt(i)).intValue();
            OPPRACertStatusManagerParameters.issuers[i] = (String) issuers.elementAt(i);
            OPPRACertStatusManagerParameters.subjects[i] = (String) subjects.elementAt(i);
            OPPRACertStatusManagerParameters.advanced[i] = (String) advanced.elementAt(i);

            // Each server is registered under the same decoded group name that was removed above.
            SocketManager.addHost(OPPRACertStatusManagerParameters.ipAddrs[i],
                    OPPRACertStatusManagerParameters.ports[i],
                    decodeString(1124, -encodedValues[1179], decoderSeed|0xffffd5a5));
        }
    }

    /**
     * Builds a version 4 request. The header is identical to the other builders, but the body
     * starts with the configured raCode and fixed decoded separators instead of a lead-in and
     * issuer code. The rest matches: policy code, one-character field, padded serial and the
     * nine-character trailer. The request is logged at debug level and returned as header plus
     * body.
     */
    private String buildLegacyRequest(X509Certificate caCert) {
        String issuerDN = caCert.getIssuerDN().toString();
        String issuerCode = null;

        if (issuerDN.indexOf(decodeString(705, -encodedValues[675], -10869)) >= 0) {
        	int n = decoderSeed | 38; 
            issuerCode = decodeString(n, n - 1, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|519, 46, decoderSeed|0xffffd5a0)) >= 0) {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(70, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|1090, 46, -10815)) >= 0) {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(71, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|1346, 46, decoderSeed|0xffffd5a1)) >= 0) {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(72, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|652, -encodedValues[1172], decoderSeed|0xffffd581)) >= 0) {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(73, n, decoderSeed|0xffffd5c4);
            
        } else if (issuerDN.indexOf(decodeString(decoderSeed|268, -encodedValues[675], -encodedValues[675]|0xffffd586)) >= 0) {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(-encodedValues[253], n, decoderSeed|0xffffd5c4);
            
        } else {
        	int n = decoderSeed | 37; 
            issuerCode = decodeString(226, n, -10805);
            
        }

        // Decimal serial padded to at least 12 characters, exactly as in the version 5 builders.
        String serialHex = caCert.getSerialNumber().toString(10).toUpperCase();

        int lenS = serialHex.length();
        for (int k = 0; k < 12 - lenS; k++) {
        	int n = decoderSeed | 38; 
            serialHex = decodeString(227, n, decoderSeed|0xffffd5c4) + serialHex;
        }

        Timestamp now = new Timestamp(System.currentTimeMillis());
        String nowStr = now.toString() + decodeString(227, encodedValues[271], decoderSeed|0xffffd5c4);

        // Derives and stores the policy code through the same shared field and OID table as the
        // version 5 builders.
        if (policyId == null || policyId.equals("")) {
        	int logKey = encodedValues[1088];
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(logKey, logKey, logKey|0xffffd5e4));

            byte[] oid = caCert.getExtensionValue(decodeString(449, 46, decoderSeed|0xffffd5c2));

            String policyIdFromOid = null;
            if (oid != null && oid.length != 0) {
                try {
                    CertificatePolicies ext = new CertificatePolicies(oid);

                    String lastPolicyId = null;
                    for (Enumeration pE = ext.elements(); pE.hasMoreElements();) {
                        PolicyInfo policyInfo = (PolicyInfo) pE.nextElement();
                        lastPolicyId = policyInfo.getPolicyID().getName().trim();
                    }
                    policyIdFromOid = lastPolicyId;
                } catch (Exception e) {
                }
            }

            if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(359, encodedValues[1336], decoderSeed|0xffffd5c3)) ||
                            policyIdFromOid.equals(decodeString(1064, encodedValues[485], decoderSeed|0xffffd5c3)) ||
                            policyIdFromOid.equals(decodeString(741, encodedValues[485], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 37; 
                policyId = decodeString(73, n, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(397, encodedValues[1336], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 37; 
                policyId = decodeString(70, n, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(decoderSeed|362, encodedValues[1336], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 38; 
                policyId = decodeString(n, n - 1, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(decoderSeed|1027, encodedValues[485], decoderSeed|0xffffd5c3)) ||
                            policyIdFromOid.equals(decodeString(776, encodedValues[485], decoderSeed|0xffffd5c3)))) {
            	int n = decoderSeed | 38; 
                policyId = decodeString(n, n - 1, decoderSeed|0xffffd5c4);
                
            } else if (policyIdFromOid != null &&
                    (policyIdFromOid.equals(decodeString(421, encodedValues[485], decoderSeed|0xffffd5c3)))) {
                policyId = decodeString(decoderSeed|965, decoderSeed|0x25, -10802);
                
            } else {
            	int n = decoderSeed | 37; 
                policyId = decodeString(72, n, decoderSeed|0xffffd5c4);
            }
        }

        // Same prefix, fourteen timestamp digits and four-character field as the version 5 header.
        StringBuffer signature = new StringBuffer();
        signature.append(decodeString(decoderSeed|714, decoderSeed|0x25, -10801));
        signature.append(nowStr.substring(0, 4));
        signature.append(nowStr.substring(5, 7));
        signature.append(nowStr.substring(8, 10));
        signature.append(nowStr.substring(11, 13));
        signature.append(nowStr.substring(14, 16));
        signature.append(nowStr.substring(17, 19));
        int n = decoderSeed | 35;
        signature.append(decodeString(194, n, decoderSeed|0xffffd5c4));

        // The body's first field comes from configuration, so every version 4 request from any
        // instance carries the raCode loaded last.
        StringBuffer data = new StringBuffer();
        data.append(OPPRACertStatusManagerParameters.raCode);
        // decoderSeed|0x26 is 54, so this and the later separator are single decoded characters
        // placed around the decoded field.
        data.append(decodeString(227, decoderSeed|0x26, -10784));
        data.append(decodeString(decoderSeed|0x228, -encodedValues[42], decoderSeed|0xffffd5a1));
        data.append(decodeString(227, decoderSeed|0x26, -10784));
        data.append(policyId);
        data.append('$');
        data.append(decodeString(229, decoderSeed|0x26, decoderSeed|0xffffd5c3));
        data.append('$');
        data.append(serialHex);
        data.append(decodeString(decoderSeed|1100, 46, -10784));

        // Counts the version 4 body's characters and pads to four digits, as in the other
        // builders.
        String dataLen = Integer.toString(data.length());
        int lenD = dataLen.length();
        for (int k = 0; k < 4 - lenD; k++) {
        	int m = decoderSeed | 38; 
            dataLen = decodeString(227, m, decoderSeed|0xffffd5c4) + dataLen;
        }

        signature.append(dataLen);

        // The debug log includes the whole request.
        INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(106, encodedValues[4], decoderSeed|0xffffd5a5) + signature.toString() + data + decodeString(
                267, decoderSeed|0x25, -10780));
        // The header is a StringBuffer here, so it is converted to a string before the body is
        // joined to it.
        return signature.toString() + data;
    }

    // Splits on the delimiter; a double-quoted section is taken as one token without its quotes.
    public static String[] split(String str, char delim) {
        Vector v = new Vector();

        // Null or empty input returns null rather than an empty array. The response parsers check
        // for that.
        if (str == null || str.equals("")) {
            return null;
        }

        // Tokens are cut from this char array by start and size. The trailing token uses substring
        // instead.
        char[] array = str.toCharArray();

        int start = 0;
        int size = 0;
        boolean endQuote = false;
        boolean doubleQuote = false;
        // size counts the characters of the current token. A delimiter outside quotes closes the
        // token without the delimiter: "a$$b" gives "a", "", "b", so empty tokens are kept.
        for (int i = 0; i < array.length; i++) {
        	size ++;

            // An opening quote moves start past itself and drops it from size. The closing quote
            // sets doubleQuote, which ends the token at once.
            if (array[i] == '\"') {
                if (!endQuote) {
                    start++;
                    size--;
                    endQuote = true;
                    doubleQuote = false;
                } else {
                    endQuote = false;
                    doubleQuote = true;
                }
            }
            // Because the closing quote ends the token, a delimiter right after it produces an
            // empty token. The quoted text x$y followed by $z gives "x$y", "", "z".
            if ((array[i] == delim && !endQuote) || doubleQuote) {
            	size--;
                v.addElement(new String(array, start, size));
                start = i + 1;
                size = 0;
                doubleQuote = false;
            }
        }

        // Adds whatever follows the last cut. Input "a$b" ends with "b" here.
        if (start < array.length) {
            v.addElement(str.substring(start));
        }

        // A trailing delimiter adds an empty last token: "a$" gives "a", "".
        if (str.charAt(str.length() - 1) == delim) {
            v.addElement("");
        }

        // Vector.toArray with a typed array returns a String[], so the cast holds.
        return (String[]) v.toArray(new String[0]);
    }

    /**
     * Reports whether any configured server could handle the current certificate (the inherited
     * cert field). On false it sets errorMessage. On true it returns without touching
     * errorMessage.
     */
    @Override
    protected boolean engineIsUsable() {
    	int key;
    	int length;
    	int seed;
    	
        // No certificate set yet: choose the decoded message for that case.
        if (cert == null) {
        	key = decoderSeed | 1285;
        	length = encodedValues[150];
            seed = 10628;
            
        } else if ((OPPRACertStatusManagerParameters.issuers == null) ||
        			(OPPRACertStatusManagerParameters.issuers.length == 0)) {
        	// The list is empty when nothing was configured or every entry was skipped during
        	// loading.
        	key = 457;
        	length = encodedValues[324];
            seed = decoderSeed | 0xffffd5a5;
            
        } else {
            // Only the issuer is compared here. The subject filter is applied in engineIsValid, so
            // true here does not guarantee engineIsValid finds a matching entry.
            String issuer = cert.getIssuerDN().toString();

            // Plain substring match against each configured issuer, in configuration order. The
            // first hit is enough.
            for (int i = 0; i < OPPRACertStatusManagerParameters.issuers.length; i++) {
                if (issuer.indexOf(OPPRACertStatusManagerParameters.issuers[i]) >= 0) {
                    return true;
                }
            }
            
            // The same decoded message that engineIsValid uses when no entry matches.
            key = decoderSeed | 781;
            length = encodedValues[324];
            seed = encodedValues[1088];
        }

        // The message is decoded only after a branch has chosen the key, length and seed.
        errorMessage = decodeString(key, length, seed);

        return false;
    }

    /**
     * Checks the inherited cert, so cert must be set and the server list loaded. The first
     * matching entry is queried over a new socket, and its reply decides the result. A missing
     * entry, an unsupported version or any socket failure throws UndeterminedCertStatusException
     * rather than returning false.
     */
    @Override
    protected boolean engineIsValid() throws UndeterminedCertStatusException {
        // Cleared on each call. Only the version parsers set it to true, for one specific status.
        inefficacy = false;

        String issuer = cert.getIssuerDN().toString();
        String subject = cert.getSubjectDN().toString();
        // Only the first entry matching both the issuer and the optional subject is tried. Later
        // entries are not used as fallbacks when that server fails.
        for (int i = 0; i < OPPRACertStatusManagerParameters.issuers.length; i++) {
            if (issuer.indexOf(OPPRACertStatusManagerParameters.issuers[i]) >= 0 &&
                    (OPPRACertStatusManagerParameters.subjects[i].equals("") ||
                            (subject.indexOf(OPPRACertStatusManagerParameters.subjects[i]) >= 0))) {

                int version = OPPRACertStatusManagerParameters.versions[i];
                String ipAddr = OPPRACertStatusManagerParameters.ipAddrs[i];
                int port = OPPRACertStatusManagerParameters.ports[i];
                // Case-insensitive comparison with a decoded value. Any other flag text selects
                // the non-advanced trailer.
                boolean advanced = OPPRACertStatusManagerParameters.advanced[i].equalsIgnoreCase(decodeString(929, decoderSeed|0x23, decoderSeed|0xffffd580));

                String r = null;
                // Versions 5 and 4 have builders. Any other configured version throws before a
                // connection is opened.
                if (version == 5) {
                    if (advanced) {
                        r = buildRequest(cert, true);
                    } else {
                        r = buildRequest(cert, false);
                    }
                } else if (version == 4) {
                    r = buildLegacyRequest(cert);
                } else {
                    int n = decoderSeed | 1354;
                    throw new UndeterminedCertStatusException(decodeString(n, encodedValues[271], 6528) + version + decodeString(encodedValues[219], -encodedValues[29], -10780));
                }
                if (r == null) {
                    throw new UndeterminedCertStatusException(decodeString(932, encodedValues[43], decoderSeed|0xffffd5a5));
                }

                // Three debug lines, the middle one carrying the full request.
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(197, encodedValues[38], decoderSeed|0xffffd5c2));
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(decoderSeed|715, -encodedValues[1369], -10810) + r);
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(decoderSeed|610, -encodedValues[233], decoderSeed|0xffffd5c1));

                Socket socket = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                	// Reads block for at most 15000 ms. A server that stays silent causes a read
                	// exception, handled by the read loop's catch.
                	final int timeOut = 15000;
                	final int length = 0;
                    socket = SocketManager.getSocket(ipAddr, port);
                    socket.setSoTimeout(timeOut);
                    // Linger on with zero seconds makes close drop unsent data and reset the
                    // connection at once, instead of a normal shutdown.
                    socket.setSoLinger(true, length);
                    in = socket.getInputStream();
                    out = socket.getOutputStream();
                } catch (Exception e) {
                    // Whatever was opened before the failure is closed. The exception then names
                    // the host and port.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }

                    throw new UndeterminedCertStatusException(decodeString(decoderSeed|106, encodedValues[533], decoderSeed|0xffffd5a5) + ipAddr + decodeString(decoderSeed|644, 46, -10841) + port + decodeString(416, decoderSeed|0x26, -10841));
                }

                // The request is written in one call, encoded with the platform default charset.
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(decoderSeed|0x20f, encodedValues[533], decoderSeed|0xffffd5c0));
                try {
                    // String.getBytes uses the default charset, so non-ASCII characters in the
                    // request depend on the host's settings.
                    out.write(r.getBytes());
                } catch (Exception e) {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }

                    throw new UndeterminedCertStatusException(decodeString(998, encodedValues[238], decoderSeed|0xffffd5a5) + r);
                }

                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(290, encodedValues[533], -10801));
                // Collects the whole reply in memory. Its size is bounded only by what the server
                // sends before closing.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads 512-byte chunks until read returns -1, so the server must close its side
                // to end the reply. A timeout or error instead throws with whatever bytes arrived
                // so far.
                try {
                    int k;
                    byte[] buf = new byte[512];
                    do {
                        k = in.read(buf);
                        if (k > 0) {
                            bos.write(buf, 0, k);
                        }
                    } while (k > 0);
                } catch (Exception e) {
                    byte[] temp = bos.toByteArray();

                    byte[] derR = null;

                    if (temp == null) {
                        derR = new byte[0];
                    } else {
                        derR = temp;
                    }

                    throw new UndeterminedCertStatusException(decodeString(1248, encodedValues[445], encodedValues[445]|0xffffd5b4) + new String(derR));
                } finally {
                    // Runs on success as well, so the socket and streams are closed before the
                    // reply is logged and parsed.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }
                }

                // ByteArrayOutputStream's toString decodes the reply with the default charset for
                // the log line.
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(843, -encodedValues[1369], -10810) + bos);
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(1227, encodedValues[485], -10802));
                try {
                    socket.close();
                    in.close();
                    out.close();
                } catch (Exception ex) {
                }

                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(675, encodedValues[484], -10803));
                // The reply goes to the parser matching the version used for the request. That
                // parser also sets errorMessage and inefficacy.
                if (version == 5) {
                    if (isValidFromResponse_v50(bos.toByteArray())) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (version == 4) {
                    if (isValidFromResponse_v40(bos.toByteArray())) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                	int n = decoderSeed | 1354;
                    throw new UndeterminedCertStatusException(decodeString(n, encodedValues[271], 6528) + version + decodeString(encodedValues[219], -encodedValues[29], -10780));
                }
            }
        }

        // Reached when no entry matched. This form throws, while the certificate-argument form
        // returns false.
        errorMessage = decodeString(decoderSeed|781, encodedValues[324], encodedValues[1088]);
        throw new UndeterminedCertStatusException(errorMessage);
    }

    /**
     * Checks the given certificate rather than the inherited one. The flow matches the other
     * engineIsValid, with two differences. The advanced flag is not consulted, so version 5 always
     * uses the single-argument builder. When no entry matches, it returns false with errorMessage
     * set instead of throwing.
     */
    @Override
    protected boolean engineIsValid(X509Certificate paramCert) throws UndeterminedCertStatusException {
        // Reset on each call, so a value left by an earlier check does not carry over.
        inefficacy = false;

        String issuer = paramCert.getIssuerDN().toString();
        String subject = paramCert.getSubjectDN().toString();
        // Same first-match rule on issuer and optional subject as the other engineIsValid.
        for (int i = 0; i < OPPRACertStatusManagerParameters.issuers.length; i++) {
            if (issuer.indexOf(OPPRACertStatusManagerParameters.issuers[i]) >= 0 &&
                    (OPPRACertStatusManagerParameters.subjects[i].equals("") ||
                            (subject.indexOf(OPPRACertStatusManagerParameters.subjects[i]) >= 0))) {

                int version = OPPRACertStatusManagerParameters.versions[i];

                String ipAddr = OPPRACertStatusManagerParameters.ipAddrs[i];
                int port = OPPRACertStatusManagerParameters.ports[i];

                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(decoderSeed|1069, encodedValues[485], decoderSeed|0xffffd5c3));

                String r = null;
                // Version 5 here always sends the non-advanced trailer, whatever the entry's flag
                // says.
                if (version == 5) {
                    r = buildRequest(paramCert);
                } else if (version == 4) {
                    r = buildLegacyRequest(paramCert);
                } else {
                	int n = decoderSeed | 1354;
                    throw new UndeterminedCertStatusException(decodeString(n, encodedValues[271], 6528) + version + decodeString(encodedValues[219], -encodedValues[29], -10780));
                }
                
                if (r == null) {
                    throw new UndeterminedCertStatusException(decodeString(932, encodedValues[43], decoderSeed|0xffffd5a5));
                }

                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(197, encodedValues[38], decoderSeed|0xffffd5c2));
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(decoderSeed|715, -encodedValues[1369], -10810) + r);
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(decoderSeed|610, -encodedValues[233], decoderSeed|0xffffd5c1));

                Socket socket = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                	final int timeOut = 15000;
                	final boolean onOff = true;
                	final int length = 0;
                    socket = SocketManager.getSocket(ipAddr, port);
                    socket.setSoTimeout(timeOut);
                    socket.setSoLinger(onOff, length);
                    in = socket.getInputStream();
                    out = socket.getOutputStream();
                } catch (Exception e) {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }
                    e.printStackTrace();
                    // The connect-failure message has the same host-and-port form as in the other
                    // engineIsValid.
                    throw new UndeterminedCertStatusException(decodeString(decoderSeed|106, encodedValues[533], decoderSeed|0xffffd5a5) + ipAddr + decodeString(decoderSeed|644, 46, -10841) + port + decodeString(416, decoderSeed|0x26, -10841));
                }

                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(decoderSeed|0x20f, encodedValues[533], decoderSeed|0xffffd5c0));
                try {
                    out.write(r.getBytes());
                } catch (Exception e) {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }
                    e.printStackTrace();
                    throw new UndeterminedCertStatusException(decodeString(998, encodedValues[238], decoderSeed|0xffffd5a5) + r);
                }

                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(290, encodedValues[533], -10801));
                // The reply is read until end of stream, with the same 15000 ms read timeout and
                // the same partial-data message on failure.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try {
                    int k;
                    byte[] buf = new byte[512];
                    do {
                        k = in.read(buf);
                        
                        if (k > 0) {
                            bos.write(buf, 0, k);
                        }
                    } while (k > 0);
                } catch (Exception e) {
                    // Prints the failure before the partial reply is wrapped in the thrown
                    // exception.
                    e.printStackTrace();
                    byte[] temp = bos.toByteArray();

                    byte[] derR = null;

                    if (temp == null) {
                        derR = new byte[0];
                    } else {
                        derR = temp;
                    }
                    
                    throw new UndeterminedCertStatusException(decodeString(1248, encodedValues[445], encodedValues[445]|0xffffd5b4) + new String(derR));
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ex) {
                            // IGNORE
                        }
                    }
                }

                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(843, -encodedValues[1369], -10810) + bos);
                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(1227, encodedValues[485], -10802));
                try {
                    socket.close();
                    in.close();
                    out.close();
                } catch (Exception ex) {
                }

                INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(675, encodedValues[484], -10803));
                // Returns the parser's result directly. errorMessage and inefficacy carry the
                // details.
                if (version == 5) {
                    return isValidFromResponse_v50(bos.toByteArray());
                } else if (version == 4) {
                    return isValidFromResponse_v40(bos.toByteArray());
                } else {
                	int n = decoderSeed | 1354;
                    throw new UndeterminedCertStatusException(decodeString(n, encodedValues[271], 6528) + version + decodeString(encodedValues[219], -encodedValues[29], -10780));
                }
            }
        }

        // The false result carries the same decoded message engineIsUsable sets when no issuer
        // matches.
        errorMessage = decodeString(decoderSeed|781, encodedValues[324], encodedValues[1088]);
        return false;
    }

    /**
     * Parses a version 4 reply. Offsets are byte positions: a three-byte code at offset 24, then
     * '$'-separated fields from byte 28. The status is the eleventh field, index 10. Returns true
     * only for one decoded status. Every false result sets errorMessage, and two known failure
     * statuses also set inefficacy.
     */
    public boolean isValidFromResponse_v40(byte[] bs) {
    	int n;
        // A null reply fails before logging.
        if (bs == null) {
        	n = decoderSeed | 1319;
            errorMessage = decodeString(n, encodedValues[1333], decoderSeed|0xffffd5a5);
            return false;
        }

        INISAFECore.CoreLogger(INISAFECore.DEBUG,
                decodeString(268, encodedValues[4], decoderSeed|0xffffd5a5) + new String(bs) + decodeString(267, decoderSeed|0x25, -10780));

        // Fewer than 27 bytes cannot hold the three-byte code at offset 24, so such a reply is
        // reported as malformed, with the raw text appended.
        if (bs.length < 27) {
        	n = decoderSeed;
            errorMessage = decodeString(321, n, n|0xffffd5a5) + new String(bs);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(577, -encodedValues[29], decoderSeed|0xffffd5a5));
            return false;
        } else {
            // The bytes are decoded with the default charset before comparison. A different code
            // is reported with the whole reply appended.
            if (new String(bs, 24, 3).equals(decodeString(227, encodedValues[271], decoderSeed|0xffffd5c4))) {
                // Byte 27 is skipped, so fields start at offset 28. They are split by split, which
                // honours double quotes.
                String[] tokens = split(new String(bs, 28, bs.length - 28), '$');

                // null means nothing followed offset 28.
                if (tokens == null) {
                	n = decoderSeed;
                    errorMessage = decodeString(321, n, n|0xffffd5a5) + new String(bs);
                    return false;
                }

                // At least eleven fields are needed to read index 10. Fewer are reported as
                // malformed.
                if (tokens.length > 10) {
                    // The success status clears errorMessage, so a message from an earlier check
                    // does not remain.
                    if (tokens[10].equals(decodeString(225, decoderSeed|0x25, decoderSeed|0xffffd5c3))) {
                        errorMessage = null;
                        return true;
                    } else {
                    	int key;
                    	int length;
                    	int seed;
                    	int statusKey = decoderSeed | 0x227;
                    	
                        // Of the two recognised failure statuses, this one leaves inefficacy false
                        // and uses the version 4 text for it.
                        if (tokens[10].equals(decodeString(416, decoderSeed|0x25, decoderSeed|0xffffd5c1))) {
                            inefficacy = false;
                            
                            key = 608;
                            length = encodedValues[1336] + 1;
                            seed = 3560;
                            
                        } else if (tokens[10].equals(decodeString(statusKey, statusKey & 0xfd, decoderSeed|0xffffd5c0))) {
                            // This status is the only one that sets inefficacy true. It shares its
                            // message with the version 5 parser.
                            inefficacy = true;
                            
                            key = 1186;
                            length = -encodedValues[483];
                            seed = 3560;
                        } else {
                            // Any other status returns false with a message holding the unexpected
                            // status text and the full reply.
                            errorMessage = decodeString(decoderSeed|39, encodedValues[666], decoderSeed|0x10a8) + tokens[10] + decodeString(decoderSeed|746, -encodedValues[578], encodedValues[84]) + new String(bs);
                            return false;
                        }

                        // The message is decoded from the key, length and seed picked by the
                        // status branch.
                        errorMessage = decodeString(key, length, seed);
                        return false;
                    }
                } else {
                	// Fewer than eleven fields: the same malformed-reply message as for a short
                	// reply.
                	n = decoderSeed;
                    errorMessage = decodeString(321, n, n|0xffffd5a5) + new String(bs);
                    return false;
                }
            } else {
            	// The message for a wrong code at offset 24, with the full reply appended.
            	n = decoderSeed | 141;
                errorMessage = decodeString(n, -encodedValues[233], -encodedValues[233]|0xffffd5a1) + new String(bs);
                return false;
            }
        }
    }

    /**
     * Parses a version 5 reply with the same layout and status rules as the version 4 parser. It
     * differs in its log texts: a WARN entry for a short reply, a debug entry when no fields
     * follow offset 28, and its own message for the first failure status.
     */
    public boolean isValidFromResponse_v50(byte[] bs) {
        if (bs == null) {
        	int n = decoderSeed | 1319;
            errorMessage = decodeString(n, encodedValues[1333], decoderSeed|0xffffd5a5);
            return false;
        }

        INISAFECore.CoreLogger(INISAFECore.DEBUG,
                decodeString(-encodedValues[177], encodedValues[4], decoderSeed|0xffffd5a5) + new String(bs) + decodeString(267, decoderSeed|0x25, -10780));

        // Same 27-byte minimum as the version 4 parser, but the reply is also logged at WARN
        // level.
        if (bs.length < 27) {
        	int n = decoderSeed;
            errorMessage = decodeString(321, n, n|0xffffd5a5) + new String(bs);
            // The logged text embeds the whole reply.
            INISAFECore.CoreLogger(INISAFECore.WARN, decodeString(decoderSeed|1190,
                    encodedValues[4] - 1, encodedValues[4] - 1|0xffffd590) + new String(bs) +
                    decodeString(267, decoderSeed|0x25, -10780));
            return false;
        } else {
            // Same three-byte check at offset 24 and field split from byte 28 as the version 4
            // parser.
            if (new String(bs, 24, 3).equals(decodeString(227, encodedValues[271], decoderSeed|0xffffd5c4))) {
                String[] tokens = split(new String(bs, 28, bs.length - 28), '$');

                if (tokens == null) {
                	int n = decoderSeed;
                    errorMessage = decodeString(321, n, n|0xffffd5a5) + new String(bs);
                    // A debug note is logged when nothing follows offset 28, besides the
                    // malformed-reply message.
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(decoderSeed|874, -encodedValues[29], decoderSeed|0xffffd5a5));
                    return false;
                } else {
                    if (tokens.length > 10) {
                        if (tokens[10].equals(decodeString(225, decoderSeed|0x25, decoderSeed|0xffffd5c3))) {
                            errorMessage = null;
                            return true;
                        } else {
                        	int key;
                        	int length;
                        	int seed;
                        	int statusKey = decoderSeed | 0x227;
                            if (tokens[10].equals(decodeString(416, decoderSeed|0x25, decoderSeed|0xffffd5c1))) {
                                inefficacy = false;
                                
                                // The version 5 message for this status differs from the version 4
                                // one (key 964 against 608). inefficacy stays false.
                                key = 964;
                                length = encodedValues[4] - 1;
                                seed = 3560;
                            } else if (tokens[10].equals(decodeString(statusKey, statusKey & 0xfd, decoderSeed|0xffffd5c0))) {
                                // As in version 4, only this status sets inefficacy true.
                                inefficacy = true;
                                
                                key = 1186;
                                length = -encodedValues[483];
                                seed = 3560;
                            } else {
                                // Unknown status: the message carries the status field and the
                                // full reply.
                                errorMessage = decodeString(decoderSeed|39, encodedValues[666], decoderSeed|0x10a8) + tokens[10] + decodeString(decoderSeed|746, -encodedValues[578], encodedValues[84]) + new String(bs);
                                return false;
                            }
                            errorMessage = decodeString(key, length, seed);
                            return false;
                        }
                    } else {
                    	int n = decoderSeed;
                        errorMessage = decodeString(321, n, n|0xffffd5a5) + new String(bs);
                        return false;
                    }
                }
            } else {
            	// The code at offset 24 did not match, so the reply is appended to the decoded
            	// message.
            	int n = decoderSeed | 141;
                errorMessage = decodeString(n, -encodedValues[233], -encodedValues[233]|0xffffd5a1) + new String(bs);
                
                return false;
            }
        }
    }
}
