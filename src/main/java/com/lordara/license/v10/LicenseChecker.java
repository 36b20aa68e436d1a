/*
 * Decides whether a license certificate names the current machine. checkSystemLicenseB64 parses
 * the certificate text through X509CertificateFactory. checkSystemLicense then takes the names
 * that getSubjectAltNames pulls from a certificate extension and returns true at the first one
 * LocalSystem reports as a local host address. The extension identifier and the error text come
 * from decodeString.
 */
package com.lordara.license.v10;

import com.lordara.core.crypto.CryptoVerification;
import com.lordara.license.LicenseException;
import com.lordara.license.LocalSystem;
import com.lordara.x509.X509CertificateFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class LicenseChecker extends CryptoVerification {
    private static final short[] encodedTable = {
	5, -1, -59, 28, -20, -31, -17, -28, -31, -13, -27, -30, 
	-53, -18, -26, -33, -29, -10, 45, 11516, 2936, 404, -14952, -65, 
	-31, 21560, -21560, 14323, 165, 4904, -4532, -14980, 14464, -592, -13944, 15038, 
	637, 4053, -52, -19810, -10, -68, -53, -18, -26, -33, -29, -10, 
	45, 11516, 2936, 32, -14580, 10675, 3781, -3604, 3168, 1964, -1396
    };

    /**
     * Builds l*39+9 chars. The first is 76-k*26, and each later one is the previous minus
     * encodedTable[i] minus 24, with i starting at m+5. For example, l=0 gives nine chars, reading
     * entries m+5 through m+12.
     */
    private static String decodeString(final int k, final int l, final int m) {
        final short[] data = encodedTable;
        int i = m + 4;          // start index
        int key = 76 - k * 26;  // decoding key
        final int length = l * 39 + 9;  // codeword length
        final char[] chars = new char[length];
        int j = 0;

        if(data == null) key = key - length - 24;
 
        // each following char is the previous one minus the next delta minus 24
        while(true) {
            chars[j++] = (char)key;
            i++;
            if(j == length) break;
            key = key - data[i] - 24;
        }

        return new String(chars);
    }
	
    public boolean checkSystemLicense(X509Certificate certchain) 
			throws SocketException, IOException, LicenseException {
	// for extracting SAN from license file
	Vector altSubjectNames = null;

	altSubjectNames = getSubjectAltNames(certchain);
	// Stops at the first local match; an empty name list returns false.
	for (int i=0; i<altSubjectNames.size(); i++) {
	    if (LocalSystem.isLocalHostAddress((String) altSubjectNames.get(i)))
		return true;
	}
	return false;
    }

    public boolean checkSystemLicenseB64(String b64Certificate) 
			throws SocketException, IOException, LicenseException {
	X509CertificateFactory factory = null;
	X509Certificate cert = null;
	InputStream in = null;
	
	factory = new X509CertificateFactory();
	try {
	    in = new ByteArrayInputStream(b64Certificate.getBytes());
	    cert = (X509Certificate) factory
				.engineGenerateCertificate(in);
	} catch (CertificateException e) {
	    // On a CertificateException the trace is printed and cert stays null, and that null is
	    // what checkSystemLicense receives.
	    e.printStackTrace();
	}

	return checkSystemLicense(cert);
    }

    protected Vector getSubjectAltNames(X509Certificate aCertificate) 
			throws IOException, LicenseException {
	Vector altSubjectNames = new Vector();
	byte[] subjectAltNames = aCertificate.getExtensionValue(
		decodeString(-encodedTable[1], -encodedTable[1] - 1, encodedTable[1]));
	// A certificate without the extension counts as an invalid license file, not as one with no
	// names.
	if (subjectAltNames == null)
	    throw new LicenseException(LicenseException.INVALID_LICENSEFILE,
		decodeString(encodedTable[1] + 1, -encodedTable[1], -encodedTable[1] | 6));

	ByteArrayInputStream bin = new ByteArrayInputStream(subjectAltNames);
	ByteArrayOutputStream alternateName = null;
	int ch;

	// Scans the raw extension bytes. Each 0x86 byte starts a new name and the byte after it is
	// discarded as a length. Other bytes are appended to the current name, and bytes before the
	// first 0x86 are ignored. The length value is never used, so only 0x86 bytes mark where names
	// begin and end.
	while (true) {
	    ch = bin.read();

	    if (ch == -1) break;

	    if (ch == 0x86) {
		// skip the length byte
		bin.read();
		
		// A name is stored only once the next tag begins; the last one is handled after the loop.
		if (alternateName != null) {
		    altSubjectNames.add(new String(alternateName.toByteArray()));
		}
		alternateName = new ByteArrayOutputStream();
		continue;
	    }
	    
	    if (alternateName != null) {
		alternateName.write(ch);
	    }
	}
	// Inside the loop names are stored even when empty, but the final one is added only if it has
	// bytes.
	if (alternateName != null && alternateName.size() > 0)
		altSubjectNames.add(new String(alternateName.toByteArray()));

	return altSubjectNames;
    }
}
