/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.SignerInfo (library not available here):
 * PKCS#7 SignerInfo ::= SEQUENCE { version, issuerAndSerialNumber, digestAlgorithm,
 * authenticatedAttributes [0] IMPLICIT OPTIONAL, digestEncryptionAlgorithm, encryptedDigest,
 * unauthenticatedAttributes [1] IMPLICIT OPTIONAL }.
 * Attribute names are dotted OIDs or names known to com.lordara.asn1.OIDDictionary; an
 * unauthenticated attribute value is stored as an OCTET STRING.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.IssuerAndSerialNumber;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignerInfo {

	private int version = 1;
	private IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber();
	AlgorithmIdentifier digestAlgorithm;
	AlgorithmIdentifier digestEncryptionAlgorithm;
	private byte[] encryptedDigest;
	private final List<org.bouncycastle.asn1.cms.Attribute> authAttrs = new ArrayList<>();
	private final List<org.bouncycastle.asn1.cms.Attribute> unauthAttrs = new ArrayList<>();

	public SignerInfo() {
	}

	SignerInfo(ASN1Encodable obj) throws ASN1Exception {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		int i = 0;
		version = ASN1Integer.getInstance(seq.getObjectAt(i++)).intValueExact();
		issuerAndSerialNumber.decode(new DERDecoder(PKCS7Util.der(seq.getObjectAt(i++))));
		digestAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(i++));
		if (seq.getObjectAt(i) instanceof ASN1TaggedObject) {
			readAttributes(ASN1Set.getInstance((ASN1TaggedObject) seq.getObjectAt(i++), false), authAttrs);
		}
		digestEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(i++));
		encryptedDigest = ASN1OctetString.getInstance(seq.getObjectAt(i++)).getOctets();
		if (i < seq.size()) {
			readAttributes(ASN1Set.getInstance((ASN1TaggedObject) seq.getObjectAt(i), false), unauthAttrs);
		}
	}

	private static void readAttributes(ASN1Set set, List<org.bouncycastle.asn1.cms.Attribute> into) {
		for (ASN1Encodable a : set) {
			into.add(org.bouncycastle.asn1.cms.Attribute.getInstance(a));
		}
	}

	ASN1Encodable toASN1() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		issuerAndSerialNumber.encode(enc);
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(version));
		v.add(PKCS7Util.parse(enc.toByteArray()));
		v.add(digestAlgorithm);
		if (!authAttrs.isEmpty()) {
			v.add(new DERTaggedObject(false, 0, attributeSet(authAttrs)));
		}
		v.add(digestEncryptionAlgorithm != null ? digestEncryptionAlgorithm
				: new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE));
		v.add(new DEROctetString(encryptedDigest == null ? new byte[0] : encryptedDigest));
		if (!unauthAttrs.isEmpty()) {
			v.add(new DERTaggedObject(false, 1, attributeSet(unauthAttrs)));
		}
		return new DERSequence(v);
	}

	private static DERSet attributeSet(List<org.bouncycastle.asn1.cms.Attribute> attrs) {
		return new DERSet(attrs.toArray(new ASN1Encodable[0]));
	}

	private static ASN1ObjectIdentifier oid(String name) throws PKCS7Exception {
		String oid = ASN1OID.isOID(name) ? name : OIDDictionary.getOIDbyName(name);
		if (oid == null) {
			throw new PKCS7Exception("unknown attribute " + name);
		}
		return new ASN1ObjectIdentifier(oid);
	}

	private static ASN1Encodable first(List<org.bouncycastle.asn1.cms.Attribute> attrs, ASN1ObjectIdentifier type) {
		for (org.bouncycastle.asn1.cms.Attribute a : attrs) {
			if (a.getAttrType().equals(type) && a.getAttrValues().size() > 0) {
				return a.getAttrValues().getObjectAt(0);
			}
		}
		return null;
	}

	private static void put(List<org.bouncycastle.asn1.cms.Attribute> attrs, ASN1ObjectIdentifier type,
			ASN1Encodable value) {
		attrs.removeIf(a -> a.getAttrType().equals(type));
		attrs.add(new org.bouncycastle.asn1.cms.Attribute(type, new DERSet(value)));
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public int getVersion() {
		return version;
	}

	void setVersion(int version) {
		this.version = version;
	}

	public AlgorithmID getDigestAlgorithm() throws ASN1Exception {
		return digestAlgorithm == null ? null : PKCS7Util.fromBC(digestAlgorithm);
	}

	/** The value of the named unauthenticated attribute (the OCTET STRING contents), or null. */
	public byte[] getUnauthenticatedAttributeValue(String name) throws PKCS7Exception {
		ASN1Encodable v = first(unauthAttrs, oid(name));
		if (v == null) {
			return null;
		}
		if (v instanceof ASN1OctetString) {
			return ((ASN1OctetString) v).getOctets();
		}
		try {
			return PKCS7Util.der(v);
		} catch (ASN1Exception e) {
			throw new PKCS7Exception(e.toString());
		}
	}

	public void setUnauthenticatedAttributeValue(String name, byte[] value) throws PKCS7Exception {
		put(unauthAttrs, oid(name), new DEROctetString(value));
	}

	public boolean hasAuthenticatedAttributes() {
		return !authAttrs.isEmpty();
	}

	public void addAuthenticatedAttribute(Attribute attr) throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		attr.encode(enc);
		org.bouncycastle.asn1.cms.Attribute a =
				org.bouncycastle.asn1.cms.Attribute.getInstance(PKCS7Util.parse(enc.toByteArray()));
		authAttrs.removeIf(b -> b.getAttrType().equals(a.getAttrType()));
		authAttrs.add(a);
	}

	/** The signing time authenticated attribute, or null. */
	public Date getSigningTime() {
		ASN1Encodable v = first(authAttrs, PKCSObjectIdentifiers.pkcs_9_at_signingTime);
		return v == null ? null : Time.getInstance(v).getDate();
	}

	public void setSigningTime(Date date) throws PKCS7Exception {
		put(authAttrs, PKCSObjectIdentifiers.pkcs_9_at_signingTime, new Time(date));
	}

	public void setAttrMessageDigest(byte[] digest) {
		put(authAttrs, PKCSObjectIdentifiers.pkcs_9_at_messageDigest, new DEROctetString(digest));
	}

	byte[] getAttrMessageDigest() {
		ASN1Encodable v = first(authAttrs, PKCSObjectIdentifiers.pkcs_9_at_messageDigest);
		return v == null ? null : ASN1OctetString.getInstance(v).getOctets();
	}

	public void setAttrContentType(ASN1OID type) throws PKCS7Exception {
		put(authAttrs, PKCSObjectIdentifiers.pkcs_9_at_contentType, new ASN1ObjectIdentifier(type.get()));
	}

	/** The authenticated attributes as a DER SET OF Attribute: the bytes that are signed. */
	public byte[] getDERAuthAttrs() throws ASN1Exception {
		return PKCS7Util.der(attributeSet(authAttrs));
	}

	public void setEncryptedDigest(byte[] digest) {
		encryptedDigest = digest;
	}

	public byte[] getEncryptedDigest() {
		return encryptedDigest;
	}
}
