/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.RecipientInfo (library not available here):
 * a PKCS#7 RecipientInfo (key transport to one certificate); after EnvelopedData.open it also holds
 * the decrypted content-encryption key.
 */
package com.lordara.pkcs.pkcs7;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class RecipientInfo {

	IssuerAndSerialNumber issuerAndSerialNumber;
	AlgorithmIdentifier keyEncryptionAlgorithm;
	byte[] encryptedKey;
	byte[] rawKey;

	RecipientInfo() {
	}

	RecipientInfo(ASN1Encodable obj) {
		KeyTransRecipientInfo ktri = KeyTransRecipientInfo.getInstance(obj);
		issuerAndSerialNumber = IssuerAndSerialNumber.getInstance(ktri.getRecipientIdentifier().getId());
		keyEncryptionAlgorithm = ktri.getKeyEncryptionAlgorithm();
		encryptedKey = ktri.getEncryptedKey().getOctets();
	}

	ASN1Encodable toASN1() {
		return new KeyTransRecipientInfo(new RecipientIdentifier(issuerAndSerialNumber), keyEncryptionAlgorithm,
				new DEROctetString(encryptedKey));
	}

	/** The decrypted content-encryption key, after EnvelopedData.open; null before. */
	public byte[] getRawKey() {
		return rawKey;
	}
}
