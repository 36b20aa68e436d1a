/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.SigningSigner (library not available here):
 * one signer of a SignedData. Its SignerInfo exists from the start (callers add unauthenticated
 * attributes to it before signing); SignedData.sign fills in the digest and the signature.
 * Without a digest algorithm SHA256 is used. With a signing time, the signature is over the
 * authenticated attributes contentType, signingTime and messageDigest; otherwise over the content.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

public class SigningSigner {

	private final SignerInfo signerInfo = new SignerInfo();
	private PrivateKey key;
	X509Certificate certificate;

	public SigningSigner() {
	}

	public void setVersion(int version) {
		signerInfo.setVersion(version);
	}

	public void setSigningKey(PrivateKey key, X509Certificate cert) {
		this.key = key;
		this.certificate = cert;
		signerInfo.getIssuerAndSerialNumber().set(cert);
	}

	public void setDigestAlgorithm(AlgorithmID alg) throws ASN1Exception {
		signerInfo.digestAlgorithm = PKCS7Util.toBC(alg);
	}

	public void setSigningTime(Date date) throws PKCS7Exception {
		signerInfo.setSigningTime(date);
	}

	/** Sets the signing time to now. */
	public void setSigningTime() throws PKCS7Exception {
		setSigningTime(new Date());
	}

	public SignerInfo getSignerInfo() {
		return signerInfo;
	}

	/** The JCA signature name for a digest name and a key ("SHA256" and RSA give "SHA256withRSA"). */
	static String signatureName(String digest, String keyAlg) {
		String k = "EC".equals(keyAlg) ? "ECDSA" : keyAlg;
		return digest.replace("-", "") + "with" + k;
	}

	/**
	 * Signs the content octets. providerOrAlg may name an installed provider or a signature
	 * algorithm ("...with..."); otherwise the signature algorithm follows the digest and the key.
	 */
	void sign(byte[] content, ASN1OID contentType, String providerOrAlg) throws PKCS7Exception {
		if (key == null || certificate == null) {
			throw new PKCS7Exception("no signing key");
		}
		try {
			if (signerInfo.digestAlgorithm == null) {
				signerInfo.digestAlgorithm = PKCS7Util.toBC(new AlgorithmID("SHA256"));
			}
			String digest = signerInfo.getDigestAlgorithm().getAlgName();
			String sigName = signatureName(digest, key.getAlgorithm());
			boolean named = providerOrAlg != null && !providerOrAlg.isEmpty()
					&& Security.getProvider(providerOrAlg) != null;
			if (!named && providerOrAlg != null && providerOrAlg.toLowerCase().contains("with")) {
				sigName = providerOrAlg;
			}
			byte[] toSign = content;
			if (signerInfo.getSigningTime() != null || signerInfo.hasAuthenticatedAttributes()) {
				signerInfo.setAttrContentType(contentType);
				signerInfo.setAttrMessageDigest(MessageDigest.getInstance(digest, PKCS7Util.BC).digest(content));
				toSign = signerInfo.getDERAuthAttrs();
			}
			Signature s = named ? Signature.getInstance(sigName, providerOrAlg)
					: Signature.getInstance(sigName, PKCS7Util.BC);
			s.initSign(key);
			s.update(toSign);
			signerInfo.setEncryptedDigest(s.sign());
			signerInfo.digestEncryptionAlgorithm = "RSA".equals(key.getAlgorithm())
					? new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE)
					: new DefaultSignatureAlgorithmIdentifierFinder().find(sigName);
		} catch (GeneralSecurityException | ASN1Exception | RuntimeException e) {
			throw new PKCS7Exception("signing failed: " + e, e);
		}
	}
}
