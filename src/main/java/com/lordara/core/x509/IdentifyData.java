package com.lordara.core.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;

import com.lordara.asn1.ASN1Exception;

/**
 * The identity data carried in a certificate's subjectAltName otherName (KISA subscriber
 * identification based on a virtual ID):
 * <pre>
 * IdentifyData ::= SEQUENCE { realName UTF8String, userInfo UserInfo }
 * UserInfo     ::= SEQUENCE { virtualID VID, type OBJECT IDENTIFIER OPTIONAL }
 * </pre>
 */
public class IdentifyData {
	private String realName;
	private VIDUserInfo userInfo;

	public IdentifyData() {
	}

	/** Reads the DER value; an [0] EXPLICIT wrapper around it is taken off. */
	public void decode(byte[] der) throws ASN1Exception {
		try {
			ASN1Primitive obj = ASN1Primitive.fromByteArray(der);
			if (obj instanceof ASN1TaggedObject) {
				obj = ((ASN1TaggedObject) obj).getExplicitBaseObject().toASN1Primitive();
			}
			ASN1Sequence seq = ASN1Sequence.getInstance(obj);
			realName = ((ASN1String) seq.getObjectAt(0)).getString();
			userInfo = null;
			if (seq.size() > 1) {
				ASN1Sequence info = ASN1Sequence.getInstance(seq.getObjectAt(1));
				ASN1Encodable first = info.getObjectAt(0);
				VID vid = new VID();
				vid.decode(ASN1Sequence.getInstance(first));
				userInfo = new VIDUserInfo(vid);
			}
		} catch (ASN1Exception e) {
			throw e;
		} catch (Exception e) {
			throw new ASN1Exception(e.toString());
		}
	}

	public VIDUserInfo getUserInfo() {
		return userInfo;
	}
}
