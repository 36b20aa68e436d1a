package com.lordara.core.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;

/**
 * A virtual ID:
 * <pre>
 * VID ::= SEQUENCE { hashAlg [0] EXPLICIT AlgorithmIdentifier OPTIONAL,
 *                    virtualID [1] EXPLICIT OCTET STRING }
 * </pre>
 * (untagged fields are accepted too). Built from an ID number and a random instead, it encodes
 * as the hash input: HashContent ::= SEQUENCE { idn PrintableString, randomNum BIT STRING }.
 */
public class VID {
	private String hashAlgOid;
	private byte[] hashedData;
	private String idn;
	private byte[] random;

	public VID() {
	}

	void decode(ASN1Sequence seq) throws ASN1Exception {
		for (int i = 0; i < seq.size(); i++) {
			ASN1Primitive field = seq.getObjectAt(i).toASN1Primitive();
			if (field instanceof ASN1TaggedObject) {
				field = ((ASN1TaggedObject) field).getExplicitBaseObject().toASN1Primitive();
			}
			if (field instanceof ASN1Sequence) {
				hashAlgOid = AlgorithmIdentifier.getInstance(field).getAlgorithm().getId();
			} else if (field instanceof ASN1OctetString) {
				hashedData = ((ASN1OctetString) field).getOctets();
			} else {
				throw new ASN1Exception("unexpected field in VID: " + field);
			}
		}
	}

	/** The hash algorithm, or null when the VID names none. */
	public AlgorithmID getHashAlgorithmID() {
		return hashAlgOid == null ? null : new AlgorithmID(hashAlgOid);
	}

	public byte[] getHashedData() {
		return hashedData;
	}

	public void setIDNAndRandom(String idNumber, byte[] random) {
		this.idn = idNumber;
		this.random = random;
	}

	/** Writes the HashContent of the ID number and random. */
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		try {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(new DERPrintableString(idn));
			v.add(new DERBitString(random));
			encoder.encodeAny(new DERSequence(v).getEncoded(ASN1Encoding.DER));
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
