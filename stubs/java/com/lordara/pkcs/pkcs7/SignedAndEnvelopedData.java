/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.SignedAndEnvelopedData (library not available
 * here): PKCS#7 SignedAndEnvelopedData ::= SEQUENCE { version, recipientInfos, digestAlgorithms,
 * encryptedContentInfo, certificates [0] IMPLICIT OPTIONAL, crls [1] IMPLICIT OPTIONAL, signerInfos }.
 * Callers touch only the certificate and CRL sets; the other fields are kept as read.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class SignedAndEnvelopedData extends Content {

	private static final ASN1OID TYPE = new ASN1OID("1.2.840.113549.1.7.4");

	private ASN1Encodable version, recipientInfos, digestAlgorithms, encryptedContentInfo, signerInfos;
	private final Vector<X509Certificate> certificates = new Vector<>();
	private final Vector<X509CRL> crls = new Vector<>();

	public SignedAndEnvelopedData() {
	}

	public ASN1OID getType() {
		return TYPE;
	}

	void fromASN1(ASN1Encodable obj) throws ASN1Exception {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		version = seq.getObjectAt(0);
		recipientInfos = seq.getObjectAt(1);
		digestAlgorithms = seq.getObjectAt(2);
		encryptedContentInfo = seq.getObjectAt(3);
		certificates.clear();
		crls.clear();
		for (int i = 4; i < seq.size(); i++) {
			ASN1Encodable e = seq.getObjectAt(i);
			if (e instanceof ASN1TaggedObject) {
				boolean certs = ((ASN1TaggedObject) e).getTagNo() == 0;
				for (ASN1Encodable c : ASN1Set.getInstance((ASN1TaggedObject) e, false)) {
					if (certs) {
						certificates.add(PKCS7Util.certificate(PKCS7Util.der(c)));
					} else {
						crls.add(crl(PKCS7Util.der(c)));
					}
				}
			} else {
				signerInfos = e;
			}
		}
	}

	private static X509CRL crl(byte[] der) throws ASN1Exception {
		try {
			return (X509CRL) CertificateFactory.getInstance("X.509", PKCS7Util.BC)
					.generateCRL(new ByteArrayInputStream(der));
		} catch (GeneralSecurityException e) {
			throw new ASN1Exception("bad CRL: " + e);
		}
	}

	ASN1Encodable toASN1() throws ASN1Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(recipientInfos);
		v.add(digestAlgorithms);
		v.add(encryptedContentInfo);
		try {
			if (!certificates.isEmpty()) {
				ASN1EncodableVector c = new ASN1EncodableVector();
				for (X509Certificate cert : certificates) {
					c.add(PKCS7Util.parse(cert.getEncoded()));
				}
				v.add(new DERTaggedObject(false, 0, new DERSet(c)));
			}
			if (!crls.isEmpty()) {
				ASN1EncodableVector c = new ASN1EncodableVector();
				for (X509CRL crl : crls) {
					c.add(PKCS7Util.parse(crl.getEncoded()));
				}
				v.add(new DERTaggedObject(false, 1, new DERSet(c)));
			}
		} catch (GeneralSecurityException e) {
			throw new ASN1Exception(e.toString());
		}
		v.add(signerInfos);
		return new DERSequence(v);
	}

	public Vector getCRLsAsVector() {
		return crls;
	}

	public void addCertificate(X509Certificate cert) {
		certificates.add(cert);
	}
}
