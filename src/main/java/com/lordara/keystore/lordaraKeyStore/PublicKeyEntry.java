/*
 * Holds one keystore entry: an encrypted PKCS#8 private key, its certificate chain, and the issuer
 * name, serial number and subject key identifier of the chain's first certificate after sorting.
 * One constructor wraps a key that is already encrypted. Another encrypts a plain key under a
 * password-based key spec, which getPrivateKey later reverses with the same password. encode and
 * decode use one SEQUENCE in a fixed field order, ending with a nested SEQUENCE OF X.509
 * certificates.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Name;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class PublicKeyEntry implements ASN1Type {
	private EncryptedPrivateKeyInfo encryptedPrivateKeyInfo;
	private Name issuerName;
	private BigInteger serialNumber;
	private byte[] subjectKeyIdentifier;
	private Certificate[] certificateChain;

	/**
	 * Used before decode, which fills these two objects in place and assigns the other fields
	 * itself.
	 */
	public PublicKeyEntry() {
		this.encryptedPrivateKeyInfo = new EncryptedPrivateKeyInfo();
		this.issuerName = new Name();
	}

	/**
	 * If no IssuerAndSerialNumber is found, the identifying fields stay null here, whereas the
	 * encrypting constructor throws.
	 */
	public PublicKeyEntry(EncryptedPrivateKeyInfo encryptedPrivateKeyInfo,
			Certificate[] certificateChain) {
		this.encryptedPrivateKeyInfo = encryptedPrivateKeyInfo;
		this.certificateChain = sortCertificate(certificateChain);
		IssuerAndSerialNumber ias = TBMKeyStore
				.getIssuerAndSerialNumber(this.certificateChain[0]);
		if (ias != null) {
			this.issuerName = ias.getName();
			this.serialNumber = ias.getSerialNumber();
			this.subjectKeyIdentifier = TBMKeyStore
					.getSubjectKeyIdentifier(this.certificateChain[0]);
		}
	}

	/**
	 * Every failure, including a missing IssuerAndSerialNumber, is printed and rewrapped as
	 * EnhancedKeyStoreException carrying only the message text.
	 */
	public PublicKeyEntry(PrivateKey key, Certificate[] certificateChain,
			AlgorithmID cid, char[] password) throws EnhancedKeyStoreException {
		try {
			PBEKeySpec keySpec = new PBEKeySpec(password);
			PrivateKeyInfo privateKeyInfo = new PrivateKeyInfo(key);
			this.encryptedPrivateKeyInfo = new EncryptedPrivateKeyInfo(
					privateKeyInfo, keySpec, cid);
			this.certificateChain = sortCertificate(certificateChain);
			IssuerAndSerialNumber ias = TBMKeyStore
					.getIssuerAndSerialNumber(this.certificateChain[0]);
			if (ias != null) {
				this.issuerName = ias.getName();
				this.serialNumber = ias.getSerialNumber();
				this.subjectKeyIdentifier = TBMKeyStore
						.getSubjectKeyIdentifier(this.certificateChain[0]);
			} else
				throw new EnhancedKeyStoreException("IssuerAndSerialNumber가 없습니다.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new EnhancedKeyStoreException(e.toString());
		}
	}

	/**
	 * Orders a chain leaf first, each following certificate being the issuer of the one before,
	 * matching by DN strings. Every element must be an X509Certificate, and an empty array fails
	 * on sorted[0].
	 */
	public static Certificate[] sortCertificate(Certificate[] certificateChain) {
		boolean flag = true;
		int eeCertIndex = 0;
		Certificate[] sorted = new Certificate[certificateChain.length];
		sorted[0] = null;

		// First pass: a certificate whose subject issues nothing is a leaf candidate, and the last
		// such candidate wins. Example: for [root R/R, leaf L/I, intermediate I/R], only the leaf
		// qualifies.
		for (int i = 0; i < certificateChain.length; i++) {
			X509Certificate cert1 = (X509Certificate) certificateChain[i];

			for (int j = 0; j < certificateChain.length; j++) {
				X509Certificate cert2 = (X509Certificate) certificateChain[j];

				if (cert1.getSubjectDN().toString()
						.equals(cert2.getIssuerDN().toString())) {
					flag = false;
					// A certificate that matches only itself is self-signed; its index is kept as
					// the fallback.
					if (i == j)
						eeCertIndex = i;

					break;
				}
				flag = true;
			}

			if (flag)
				sorted[0] = certificateChain[i];
		}

		// When every certificate issues one, as with a single self-signed certificate, the last
		// self-signed index is used, or index 0.
		if (sorted[0] == null) {
			sorted[0] = certificateChain[eeCertIndex];
		}

		// Second pass follows issuer links from the leaf, giving [leaf, intermediate, root] in the
		// example above.
		for (int i = 0; i < certificateChain.length - 1; i++) {
			X509Certificate cert1 = (X509Certificate) sorted[i];

			for (int j = 0; j < certificateChain.length; j++) {
				X509Certificate cert2 = (X509Certificate) certificateChain[j];

				if (cert1.getIssuerDN().toString()
						.equals(cert2.getSubjectDN().toString())) {
					flag = false;
					sorted[i + 1] = certificateChain[j];
					break;
				}

				flag = true;
			}

			// A missing issuer ends the walk early, and the remaining slots stay null.
			if (flag) {
				return sorted;
			}
		}

		return sorted;
	}

	/**
	 * Fields are read in the same order encode writes them.
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int len1 = decoder.decodeSequence();
		this.encryptedPrivateKeyInfo.decode(decoder);
		this.issuerName.decode(decoder);
		this.serialNumber = decoder.decodeInteger();
		this.subjectKeyIdentifier = decoder.decodeOctetString();
		int len2 = decoder.decodeSequenceOf();
		Vector certificates = new Vector();

		// Every decoded certificate becomes an X509CertImpl, read until the nested SEQUENCE OF
		// ends.
		while (!decoder.endOf(len2)) {
			X509CertImpl x509CertImpl = new X509CertImpl();
			x509CertImpl.decode(decoder);
			certificates.addElement(x509CertImpl);
		}

		this.certificateChain = new Certificate[certificates.size()];

		for (int i = 0; i < certificates.size(); ++i) {
			this.certificateChain[i] = (Certificate) certificates.elementAt(i);
		}

		decoder.endOf(len1);
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int len1 = encoder.encodeSequence();
		this.encryptedPrivateKeyInfo.encode(encoder);
		this.issuerName.encode(encoder);
		encoder.encodeInteger(this.serialNumber);
		encoder.encodeOctetString(this.subjectKeyIdentifier);
		int len2 = encoder.encodeSequenceOf();

		try {
			for (int i = 0; i < this.certificateChain.length; ++i) {
				// Other Certificate types are re-parsed from getEncoded so that every element is
				// written as an X509CertImpl; any failure becomes an ASN1Exception.
				if (this.certificateChain[i] instanceof X509CertImpl) {
					((X509CertImpl) this.certificateChain[i]).encode(encoder);
				} else {
					byte[] encodedCert = this.certificateChain[i]
							.getEncoded();
					X509CertImpl certImpl = new X509CertImpl(encodedCert);
					certImpl.encode(encoder);
				}
			}
		} catch (Exception e) {
			throw new ASN1Exception(e.toString());
		}

		encoder.endOf(len2);
		encoder.endOf(len1);
	}

	public Certificate[] getCertChain() {
		// Returns the internal array itself, so changes made by callers affect this entry.
		return this.certificateChain;
	}

	/**
	 * Decrypts with a key spec built from the password; a wrong password or any other failure is
	 * printed and rethrown as EnhancedKeyStoreException.
	 */
	public PrivateKey getPrivateKey(char[] password)
			throws EnhancedKeyStoreException {
		try {
			PBEKeySpec keySpec = new PBEKeySpec(password);
			return this.encryptedPrivateKeyInfo.decrypt(keySpec);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EnhancedKeyStoreException(e.toString());
		}
	}
}
