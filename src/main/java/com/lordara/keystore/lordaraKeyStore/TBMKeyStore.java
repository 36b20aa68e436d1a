package com.lordara.keystore.lordaraKeyStore;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;

import com.lordara.asn1.useful.IssuerAndSerialNumber;

/**
 * Identifiers of a key store entry's certificate. Only the lookups PublicKeyEntry needs are here.
 */
public class TBMKeyStore {

	/** The certificate's issuer and serial number, or null when it is not an X.509 certificate. */
	public static IssuerAndSerialNumber getIssuerAndSerialNumber(Certificate cert) {
		if (!(cert instanceof X509Certificate)) {
			return null;
		}
		IssuerAndSerialNumber ias = new IssuerAndSerialNumber();
		ias.set((X509Certificate) cert);
		return ias;
	}

	/** The value of the subjectKeyIdentifier extension, or null when the certificate has none. */
	public static byte[] getSubjectKeyIdentifier(Certificate cert) {
		if (!(cert instanceof X509Certificate)) {
			return null;
		}
		byte[] ext = ((X509Certificate) cert).getExtensionValue(Extension.subjectKeyIdentifier.getId());
		if (ext == null) {
			return null;
		}
		ASN1OctetString outer = ASN1OctetString.getInstance(ext);
		return ASN1OctetString.getInstance(outer.getOctets()).getOctets();
	}
}
