/*
 * Downloads X.509 CRLs from a given location or from the distribution points listed in a
 * certificate's extension. Each location goes to TransporterFactory, which picks a transporter,
 * and that transporter's getCRL does the fetch. getCRLMap is the core path: it parses the
 * extension, tries the full names of each distribution point in turn and keeps the first CRL
 * fetched. getCRL(X509Certificate) only flattens that map. Strings such as the extension
 * identifier come from decodeString over the byte table, not from literals.
 */
package com.lordara.cpv.crl.fetcher;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.cpv.crl.fetcher.impl.FileTransporter;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.CRLDistPoints;
import com.lordara.x509.extensions.DistPoint;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class CRLFetcher {
	private static final byte[] encodedStrings = { 0x19, 0x00, (byte) 0xD2, (byte) 0xB4, 0x02, (byte) 0xF7, 0x05, (byte) 0xFA, (byte) 0xF7, 0x09, (byte) 0xF9, 0x00 };
	private static int key = 0x85;

	// Decodes an obfuscated string from the byte table.
	private static String decodeString(int seed, int lengthKey, int indexKey) {
		// Builds the result byte by byte. The first byte is seed*3+47, and each later byte is the
		// previous one minus table[index] minus 2. The index starts at 4-indexKey*2 and advances
		// once per byte. The length is 9-lengthKey*8, so lengthKey 0 gives nine bytes and
		// lengthKey 1 gives one; a larger lengthKey gives a negative length, and the allocation
		// throws.
		int index = 4 - indexKey * 2;
		byte[] table = CRLFetcher.encodedStrings;
		int initial = seed * 3 + 47;
		int length = 9 - lengthKey * 8;
		byte[] chars = new byte[length];
		int last = length - 1;
		int position;
		int value;
		if(table == null) {
			position = 0;
			value = index++ - last - 2;
		}
		else {
			position = 0;
			value = initial;
		}

		while(true) {
			chars[position] = (byte) value;
			if(position == last) {
				// The String(byte[], int) constructor sets each char's high byte to 0, so each
				// byte maps to a char from 0 to 255 with no charset involved.
				return new String(chars, 0);
			}

			byte delta = table[index];
			position++;
			index++;
			value = value - delta - 2;
		}
	}

	/**
	 * Passes the caller's delta flag to the chosen transporter before fetching; any transport
	 * failure propagates as TransportException.
	 */
	public static X509CRL getCRL(String location, boolean forDeltaCrl) throws TransportException {
		CRLDataTransporter transporter = TransporterFactory.getInstance(location);
		transporter.setForDeltaCrl(forDeltaCrl);
		return transporter.getCRL();
	}

	public static X509CRL[] getCRL(X509Certificate certificate) throws TransportException, CRLException {
		// The array follows HashMap iteration order, which is unspecified, so it need not match
		// the order of the distribution points in the certificate.
		Collection crls = CRLFetcher.getCRLMap(certificate).values();
		return (X509CRL[]) crls.toArray(new X509CRL[crls.size()]);
	}

	public static X509CRL getCRLByDirectoryName(String directoryName, String baseUrl, boolean forDeltaCrl) throws TransportException {
		byte[] table = CRLFetcher.encodedStrings;
		int seed = table[1];
		// The location is baseUrl, then a fixed decoded string, then directoryName, joined with no
		// checks, so the caller must supply both parts in a form the factory will route.
		CRLDataTransporter transporter = TransporterFactory.getInstance(baseUrl + CRLFetcher.decodeString(seed, seed + 1, CRLFetcher.encodedStrings[1]) + directoryName);
		transporter.setForDeltaCrl(forDeltaCrl);
		return transporter.getCRL();
	}

	public static Map getCRLMap(X509Certificate certificate) throws TransportException, CRLException {
		HashMap crls = new HashMap();
		// getExtensionValue returns null when the certificate lacks the extension; a parse failure
		// in CRLDistPoints is logged and rethrown as CRLException.
		byte[] extensionValue = certificate.getExtensionValue(CRLFetcher.decodeString(CRLFetcher.key & 3, CRLFetcher.encodedStrings[1], CRLFetcher.encodedStrings[1]));
		CRLDistPoints distPoints;
		try {
			distPoints = new CRLDistPoints(extensionValue);
		}
		catch(ASN1Exception e) {
			Debug.handleException(e);
			throw new CRLException(e);
		}

		Enumeration points = distPoints.elements();
		while(points.hasMoreElements()) {
			DistPoint point = (DistPoint) points.nextElement();
			Enumeration names = point.getFullName().elements();
			// keep the CRL of the first name that could be fetched
			while(names.hasMoreElements()) {
				GeneralName name = (GeneralName) names.nextElement();
				try {
					// A failure for one name, whether in routing or downloading, is logged and the
					// loop moves on to the next name of the same point.
					CRLDataTransporter transporter = TransporterFactory.getInstance(name.toString());
					// Local file locations are skipped, so a point that lists only file names adds
					// no map entry.
					if(transporter instanceof FileTransporter) {
						continue;
					}
					// Only full CRLs, not delta CRLs, are requested from distribution points.
					transporter.setForDeltaCrl(false);
					// The map is keyed by distribution point and the break stops at the first
					// success, so each point yields at most one CRL; if none succeeds, the map is
					// empty.
					crls.put(point, transporter.getCRL());
					break;
				}
				catch(Exception e) {
					Debug.handleException(e);
				}
			}
		}

		return crls;
	}
}
