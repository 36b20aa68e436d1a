// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.OIDDictionary, written from its
// callers' use: algorithm and type names (the provider's spelling, e.g. "SHA256", "SHA256withRSA") to OIDs and
// back. Name look-up ignores case and '-'. Holds no policy OIDs: their getName() stays the dotted form.
package com.lordara.asn1;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OIDDictionary
{
	private static final String[][] TABLE = {
		{"MD5", "1.2.840.113549.2.5"}, {"SHA1", "1.3.14.3.2.26"}, {"SHA224", "2.16.840.1.101.3.4.2.4"},
		{"SHA256", "2.16.840.1.101.3.4.2.1"}, {"SHA384", "2.16.840.1.101.3.4.2.2"},
		{"SHA512", "2.16.840.1.101.3.4.2.3"},
		{"RSA", "1.2.840.113549.1.1.1"}, {"MD5withRSA", "1.2.840.113549.1.1.4"},
		{"SHA1withRSA", "1.2.840.113549.1.1.5"}, {"SHA224withRSA", "1.2.840.113549.1.1.14"},
		{"SHA256withRSA", "1.2.840.113549.1.1.11"}, {"SHA384withRSA", "1.2.840.113549.1.1.12"},
		{"SHA512withRSA", "1.2.840.113549.1.1.13"}, {"RSASSA-PSS", "1.2.840.113549.1.1.10"},
		{"DSA", "1.2.840.10040.4.1"}, {"SHA1withDSA", "1.2.840.10040.4.3"},
		{"SHA256withDSA", "2.16.840.1.101.3.4.3.2"},
		{"EC", "1.2.840.10045.2.1"}, {"SHA1withECDSA", "1.2.840.10045.4.1"},
		{"SHA256withECDSA", "1.2.840.10045.4.3.2"}, {"SHA384withECDSA", "1.2.840.10045.4.3.3"},
		{"SHA512withECDSA", "1.2.840.10045.4.3.4"},
		{"SEED", "1.2.410.200004.1.4"}, {"ARIA", "1.2.410.200046.1.1.2"}, {"DESede", "1.2.840.113549.3.7"},
		{"AES", "2.16.840.1.101.3.4.1.2"}, {"AES192", "2.16.840.1.101.3.4.1.22"},
		{"AES256", "2.16.840.1.101.3.4.1.42"},
		{"HmacSHA1", "1.2.840.113549.2.7"}, {"HmacSHA256", "1.2.840.113549.2.9"},
		{"PBES2", "1.2.840.113549.1.5.13"}, {"PBKDF2", "1.2.840.113549.1.5.12"},
		{"data", "1.2.840.113549.1.7.1"}, {"signedData", "1.2.840.113549.1.7.2"},
		{"envelopedData", "1.2.840.113549.1.7.3"}, {"signedAndEnvelopedData", "1.2.840.113549.1.7.4"},
		{"contentType", "1.2.840.113549.1.9.3"}, {"messageDigest", "1.2.840.113549.1.9.4"},
		{"signingTime", "1.2.840.113549.1.9.5"},
		{"OCSPBasic", "1.3.6.1.5.5.7.48.1.1"},
	};
	private static final Map<String, String> BY_NAME = new HashMap<>();
	private static final Map<String, String> BY_OID = new HashMap<>();
	static
	{
		for (String[] row : TABLE)
		{
			BY_NAME.put(key(row[0]), row[1]);
			BY_OID.put(row[1], row[0]);
		}
	}

	private static String key(String name)
	{
		return name.replace("-", "").toUpperCase(Locale.ROOT);
	}

	/** The dotted OID for a name, or null if unknown. */
	public static String getOIDbyName(String name)
	{
		return name == null ? null : BY_NAME.get(key(name));
	}

	/** The name for a dotted OID, or null if unknown. */
	public static String getNameByOID(String oid)
	{
		return BY_OID.get(oid);
	}
}
