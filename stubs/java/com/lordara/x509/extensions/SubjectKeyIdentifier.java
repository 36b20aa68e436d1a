/*
 * Replacement for the maker's com.lordara.x509.extensions.SubjectKeyIdentifier (library not
 * available here): the subject key identifier extension (RFC 5280 4.2.1.2).
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.encoders.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class SubjectKeyIdentifier extends Extension {

	private byte[] kid;

	/** @param extensionValue the value as getExtensionValue() returns it (an OCTET STRING) */
	public SubjectKeyIdentifier(byte[] extensionValue) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.subjectKeyIdentifier.getId());
		extVal = Values.unwrap(extensionValue);
		decodeExtValue();
	}

	/** The identifier of RFC 5280 method (1): SHA-1 of the subjectPublicKey BIT STRING value. */
	public SubjectKeyIdentifier(PublicKey key) throws ASN1Exception {
		setExtensionID(org.bouncycastle.asn1.x509.Extension.subjectKeyIdentifier.getId());
		try {
			byte[] bits = SubjectPublicKeyInfo.getInstance(key.getEncoded()).getPublicKeyData().getBytes();
			kid = MessageDigest.getInstance("SHA-1").digest(bits);
			extVal = Values.der(new DEROctetString(kid));
		} catch (NoSuchAlgorithmException e) {
			throw new ASN1Exception(e.toString());
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public byte[] getKID() {
		return kid;
	}

	protected void decodeExtValue() throws ASN1Exception {
		try {
			kid = ASN1OctetString.getInstance(Values.parse(extVal)).getOctets();
		} catch (RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public String toString() {
		return Hex.toHexString(kid);
	}
}
