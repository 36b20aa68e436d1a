/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.SignedData (library not available here):
 * PKCS#7 SignedData ::= SEQUENCE { version, digestAlgorithms SET, contentInfo,
 * certificates [0] IMPLICIT OPTIONAL, crls [1] IMPLICIT OPTIONAL, signerInfos SET }.
 * The digest is over the contents octets of the content (PKCS#7 v1.5); signing and verifying go
 * through the JCA with BouncyCastle. Any version number is read, 255 included.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class SignedData extends Content {

	private static final ASN1OID TYPE = new ASN1OID("1.2.840.113549.1.7.2");

	private int version = 1;
	private final List<AlgorithmIdentifier> digestAlgorithms = new ArrayList<>();
	private ContentInfo contentInfo = new ContentInfo();
	private final Vector<X509Certificate> certificates = new Vector<>();
	private ASN1Set crls;
	private final Vector<SignerInfo> signerInfos = new Vector<>();

	public SignedData() {
	}

	public ASN1OID getType() {
		return TYPE;
	}

	void fromASN1(ASN1Encodable obj) throws ASN1Exception {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		version = ASN1Integer.getInstance(seq.getObjectAt(0)).intValueExact();
		digestAlgorithms.clear();
		for (ASN1Encodable a : ASN1Set.getInstance(seq.getObjectAt(1))) {
			digestAlgorithms.add(AlgorithmIdentifier.getInstance(a));
		}
		contentInfo = new ContentInfo();
		contentInfo.fromASN1(seq.getObjectAt(2));
		certificates.clear();
		crls = null;
		signerInfos.clear();
		for (int i = 3; i < seq.size(); i++) {
			ASN1Encodable e = seq.getObjectAt(i);
			if (e instanceof ASN1TaggedObject && ((ASN1TaggedObject) e).getTagNo() == 0) {
				for (ASN1Encodable c : ASN1Set.getInstance((ASN1TaggedObject) e, false)) {
					certificates.add(PKCS7Util.certificate(PKCS7Util.der(c)));
				}
			} else if (e instanceof ASN1TaggedObject) {
				crls = ASN1Set.getInstance((ASN1TaggedObject) e, false);
			} else {
				for (ASN1Encodable s : ASN1Set.getInstance(e)) {
					signerInfos.add(new SignerInfo(s));
				}
			}
		}
	}

	ASN1Encodable toASN1() throws ASN1Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(version));
		v.add(new DERSet(digestAlgorithms.toArray(new ASN1Encodable[0])));
		v.add(contentInfo.toASN1());
		if (!certificates.isEmpty()) {
			ASN1EncodableVector c = new ASN1EncodableVector();
			for (X509Certificate cert : certificates) {
				try {
					c.add(PKCS7Util.parse(cert.getEncoded()));
				} catch (java.security.cert.CertificateEncodingException e) {
					throw new ASN1Exception(e.toString());
				}
			}
			v.add(new DERTaggedObject(false, 0, new DERSet(c)));
		}
		if (crls != null) {
			v.add(new DERTaggedObject(false, 1, crls));
		}
		ASN1EncodableVector s = new ASN1EncodableVector();
		for (SignerInfo si : signerInfos) {
			s.add(si.toASN1());
		}
		v.add(new DERSet(s));
		return new DERSequence(v);
	}

	/** The flag is not used: no caller shows its meaning; the output is the same DER as encode. */
	public void encode(ASN1Encoder enc, boolean flag) throws ASN1Exception {
		encode(enc);
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void addMessageDigestAlgorithm(AlgorithmID alg) throws ASN1Exception {
		addDigest(PKCS7Util.toBC(alg));
	}

	private void addDigest(AlgorithmIdentifier alg) {
		for (AlgorithmIdentifier a : digestAlgorithms) {
			if (a.getAlgorithm().equals(alg.getAlgorithm())) {
				return;
			}
		}
		digestAlgorithms.add(alg);
	}

	public void setContent(Content content) {
		contentInfo.setContent(content);
	}

	public Content getContent() {
		return contentInfo.getContent();
	}

	public ContentInfo getContentInfo() {
		return contentInfo;
	}

	public void addCertificate(X509Certificate cert) {
		if (!certificates.contains(cert)) {
			certificates.add(cert);
		}
	}

	public Enumeration getCertificates() {
		return certificates.elements();
	}

	public Vector getCertificatesAsVector() {
		return certificates;
	}

	public void addSignerInfo(SignerInfo si) {
		signerInfos.add(si);
	}

	public Enumeration getSignerInfos() {
		return signerInfos.elements();
	}

	public void sign(SigningSigner[] signers) throws PKCS7Exception {
		sign(signers, null);
	}

	/**
	 * Signs the content with each signer and adds its SignerInfo, its digest algorithm and its
	 * certificate. The String may name an installed provider or a signature algorithm.
	 */
	public void sign(SigningSigner[] signers, String providerOrAlg) throws PKCS7Exception {
		byte[] octets = contentOctets(null);
		for (SigningSigner s : signers) {
			s.sign(octets, contentInfo.getContentType(), providerOrAlg);
			signerInfos.add(s.getSignerInfo());
			addDigest(s.getSignerInfo().digestAlgorithm);
			addCertificate(s.certificate);
		}
	}

	private byte[] contentOctets(String detached) throws PKCS7Exception {
		Content c = contentInfo.getContent();
		if (c == null) {
			if (detached == null) {
				throw new PKCS7Exception("no content");
			}
			return detached.getBytes();
		}
		if (c instanceof Data) {
			byte[] raw = ((Data) c).getRawContent();
			return raw == null ? new byte[0] : raw;
		}
		try {
			return PKCS7Util.contentsOctets(PKCS7Util.der(c.toASN1()));
		} catch (ASN1Exception e) {
			throw new PKCS7Exception(e.toString(), e);
		}
	}

	public VerifyingSigner[] verify(PKCS7RSAKey key) throws PKCS7Exception {
		return verify(key, null);
	}

	/**
	 * Checks every SignerInfo against its certificate (found in this SignedData by issuer and
	 * serial number, else the key's certificate). detachedContent is used when no content is
	 * carried.
	 */
	public VerifyingSigner[] verify(PKCS7RSAKey key, String detachedContent) throws PKCS7Exception {
		byte[] octets = contentOctets(detachedContent);
		VerifyingSigner[] out = new VerifyingSigner[signerInfos.size()];
		for (int i = 0; i < out.length; i++) {
			SignerInfo si = signerInfos.get(i);
			X509Certificate cert = findCertificate(si, key);
			try {
				String digest = si.getDigestAlgorithm().getAlgName();
				byte[] signed = octets;
				boolean ok = true;
				if (si.hasAuthenticatedAttributes()) {
					byte[] md = MessageDigest.getInstance(digest, PKCS7Util.BC).digest(octets);
					ok = Arrays.equals(md, si.getAttrMessageDigest());
					signed = si.getDERAuthAttrs();
				}
				Signature s = Signature.getInstance(
						SigningSigner.signatureName(digest, cert.getPublicKey().getAlgorithm()), PKCS7Util.BC);
				s.initVerify(cert.getPublicKey());
				s.update(signed);
				ok = s.verify(si.getEncryptedDigest()) && ok;
				out[i] = new VerifyingSigner(si, ok, signed);
			} catch (GeneralSecurityException | ASN1Exception e) {
				throw new PKCS7Exception("verification failed: " + e, e);
			}
		}
		return out;
	}

	private X509Certificate findCertificate(SignerInfo si, PKCS7RSAKey key) throws PKCS7Exception {
		for (X509Certificate c : certificates) {
			if (c.getSerialNumber().equals(si.getIssuerAndSerialNumber().getSerialNumber())
					&& PKCS7Util.issuerAndSerial(c).equals(issuerAndSerial(si))) {
				return c;
			}
		}
		if (key != null && key.certificate != null) {
			return key.certificate;
		}
		throw new PKCS7Exception("no certificate for signer " + si.getIssuerAndSerialNumber().getSerialNumber());
	}

	private static IssuerAndSerialNumber issuerAndSerial(SignerInfo si) throws PKCS7Exception {
		try {
			com.lordara.asn1.DEREncoder enc = new com.lordara.asn1.DEREncoder();
			si.getIssuerAndSerialNumber().encode(enc);
			return IssuerAndSerialNumber.getInstance(PKCS7Util.parse(enc.toByteArray()));
		} catch (ASN1Exception e) {
			throw new PKCS7Exception(e.toString(), e);
		}
	}
}
