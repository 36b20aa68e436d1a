/*
 * Part of the replacement for the maker's com.lordara.pkcs.pkcs7 package (library not available here):
 * the common type of the contents a ContentInfo carries (Data, SignedData, EnvelopedData,
 * SignedAndEnvelopedData). The callers never name it; they cast ContentInfo.getContent().
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

import org.bouncycastle.asn1.ASN1Encodable;

public abstract class Content implements ASN1Type {

	/** The PKCS#7 content type of this content. */
	public abstract ASN1OID getType();

	abstract ASN1Encodable toASN1() throws ASN1Exception;

	abstract void fromASN1(ASN1Encodable obj) throws ASN1Exception;

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		try {
			fromASN1(PKCS7Util.parse(dec.decodeAnyAsByteArray()));
		} catch (IllegalArgumentException | ClassCastException e) {
			throw new ASN1Exception("bad " + getClass().getSimpleName() + ": " + e);
		}
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.encodeAny(PKCS7Util.der(toASN1()));
	}

	/** A new, empty content of the given type (a dotted OID). */
	static Content create(String type) throws ASN1Exception {
		for (Content c : new Content[] {new Data(), new SignedData(), new EnvelopedData(), new SignedAndEnvelopedData()}) {
			if (c.getType().get().equals(type)) {
				return c;
			}
		}
		throw new ASN1Exception("unsupported content type " + type);
	}
}
