/*
 * Replacement for the maker's com.lordara.pkcs.pkcs8.PrivateKeyInfo (library not available here):
 * a PKCS#8 PrivateKeyInfo kept as BouncyCastle's structure, attributes included.
 */
package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.security.PrivateKey;

public class PrivateKeyInfo {

	private org.bouncycastle.asn1.pkcs.PrivateKeyInfo info;

	public PrivateKeyInfo(PrivateKey key) {
		info = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(key.getEncoded());
	}

	public PrivateKeyInfo(byte[] der) throws ASN1Exception {
		try {
			info = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(der);
		} catch (RuntimeException e) {
			throw new ASN1Exception("bad PrivateKeyInfo: " + e);
		}
	}

	/** Replaces the privateKeyAlgorithm identifier, keeping the key and the attributes. */
	public void setPrivateKeyAlgorithm(AlgorithmID alg) throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		alg.encode(enc);
		try {
			info = new org.bouncycastle.asn1.pkcs.PrivateKeyInfo(AlgorithmIdentifier.getInstance(enc.toByteArray()),
					info.parsePrivateKey(), info.getAttributes());
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	/** The attribute of that type (a dotted OID or a name OIDDictionary knows), or null. */
	public Attribute getAttribute(String type) throws ASN1Exception {
		String oid = ASN1OID.isOID(type) ? type : OIDDictionary.getOIDbyName(type);
		ASN1Set attrs = info.getAttributes();
		if (oid == null || attrs == null) {
			return null;
		}
		for (ASN1Encodable e : attrs) {
			org.bouncycastle.asn1.pkcs.Attribute a = org.bouncycastle.asn1.pkcs.Attribute.getInstance(e);
			if (a.getAttrType().getId().equals(oid)) {
				Attribute out = new Attribute();
				try {
					out.decode(new DERDecoder(a.getEncoded(ASN1Encoding.DER)));
				} catch (IOException ex) {
					throw new ASN1Exception(ex.toString());
				}
				return out;
			}
		}
		return null;
	}

	public byte[] getEncoded() throws ASN1Exception {
		try {
			return info.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}
}
