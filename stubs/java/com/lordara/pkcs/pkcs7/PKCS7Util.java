/*
 * Part of the replacement for the maker's com.lordara.pkcs.pkcs7 package (library not available here):
 * conversions between the project's ASN.1 classes and BouncyCastle's, shared by the PKCS#7 classes.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

final class PKCS7Util {

	/** The cryptography is done by this provider object (SEED and the PBE schemes are in it). */
	static final Provider BC = new BouncyCastleProvider();

	private PKCS7Util() {
	}

	/** Reads one BER/DER element. */
	static ASN1Primitive parse(byte[] ber) throws ASN1Exception {
		try (ASN1InputStream in = new ASN1InputStream(ber)) {
			ASN1Primitive p = in.readObject();
			if (p == null) {
				throw new ASN1Exception("no ASN.1 element");
			}
			return p;
		} catch (IOException | RuntimeException e) {
			throw new ASN1Exception("bad encoding: " + e);
		}
	}

	static byte[] der(ASN1Encodable obj) throws ASN1Exception {
		try {
			return obj.toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	/** The contents octets of a DER element (tag and length left out). */
	static byte[] contentsOctets(byte[] der) {
		int i = 2;
		if ((der[1] & 0x80) != 0) {
			i += der[1] & 0x7f;
		}
		byte[] out = new byte[der.length - i];
		System.arraycopy(der, i, out, 0, out.length);
		return out;
	}

	static AlgorithmIdentifier toBC(AlgorithmID alg) throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		alg.encode(enc);
		return AlgorithmIdentifier.getInstance(parse(enc.toByteArray()));
	}

	static AlgorithmID fromBC(AlgorithmIdentifier alg) throws ASN1Exception {
		AlgorithmID a = new AlgorithmID();
		a.decode(new DERDecoder(der(alg)));
		return a;
	}

	static X509Certificate certificate(byte[] der) throws ASN1Exception {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509", BC)
					.generateCertificate(new ByteArrayInputStream(der));
		} catch (CertificateException e) {
			throw new ASN1Exception("bad certificate: " + e);
		}
	}

	static IssuerAndSerialNumber issuerAndSerial(X509Certificate cert) {
		return new IssuerAndSerialNumber(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()),
				cert.getSerialNumber());
	}

	/** The base cipher name of a content-encryption algorithm name (e.g. "AES256" gives "AES"). */
	static String cipherName(String algName) {
		return algName.startsWith("AES") ? "AES" : algName;
	}
}
