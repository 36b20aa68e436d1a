/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.ContentInfo (library not available here):
 * PKCS#7 ContentInfo ::= SEQUENCE { contentType, content [0] EXPLICIT ANY OPTIONAL }.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

public class ContentInfo implements ASN1Type {

	private ASN1OID contentType = PKCS7Factory.data;
	private Content content;

	public ContentInfo() {
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		try {
			fromASN1(PKCS7Util.parse(dec.decodeAnyAsByteArray()));
		} catch (IllegalArgumentException | ClassCastException e) {
			throw new ASN1Exception("bad ContentInfo: " + e);
		}
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.encodeAny(PKCS7Util.der(toASN1()));
	}

	void fromASN1(ASN1Encodable obj) throws ASN1Exception {
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		String type = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0)).getId();
		contentType = new ASN1OID(type);
		content = null;
		if (seq.size() > 1) {
			content = Content.create(type);
			content.fromASN1(ASN1TaggedObject.getInstance(seq.getObjectAt(1)).getExplicitBaseObject());
		}
	}

	ASN1Encodable toASN1() throws ASN1Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1ObjectIdentifier(contentType.get()));
		if (content != null) {
			v.add(new DERTaggedObject(true, 0, content.toASN1()));
		}
		return new DERSequence(v);
	}

	/** The content, or null when absent (detached). */
	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
		this.contentType = content.getType();
	}

	public ASN1OID getContentType() {
		return contentType;
	}
}
