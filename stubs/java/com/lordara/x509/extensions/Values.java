/*
 * Helper of the replacements in com.lordara.x509.extensions (the maker's library is not available
 * here): unwraps extension values and turns BouncyCastle's parsed names into the asn1 types the
 * callers use.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;
import com.lordara.asn1.useful.RDN;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

import java.io.IOException;
import java.util.Vector;

final class Values {

	private Values() {
	}

	/** The extnValue contents inside the OCTET STRING that getExtensionValue() returns. */
	static byte[] unwrap(byte[] extensionValue) throws ASN1Exception {
		if (extensionValue == null) {
			throw new ASN1Exception("no extension value");
		}
		try {
			return ASN1OctetString.getInstance(ASN1Primitive.fromByteArray(extensionValue)).getOctets();
		} catch (IOException | RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	/** Parses one DER element. */
	static ASN1Primitive parse(byte[] der) throws ASN1Exception {
		try {
			return ASN1Primitive.fromByteArray(der);
		} catch (IOException | RuntimeException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	static byte[] der(ASN1Encodable o) throws ASN1Exception {
		try {
			return o.toASN1Primitive().getEncoded("DER");
		} catch (IOException e) {
			throw new ASN1Exception(e.toString());
		}
	}

	static GeneralName name(org.bouncycastle.asn1.x509.GeneralName bc) throws ASN1Exception {
		GeneralName gn = new GeneralName();
		gn.decode(new DERDecoder(der(bc)));
		return gn;
	}

	static Vector<GeneralName> names(org.bouncycastle.asn1.x509.GeneralNames bc) throws ASN1Exception {
		Vector<GeneralName> v = new Vector<GeneralName>();
		for (org.bouncycastle.asn1.x509.GeneralName n : bc.getNames()) {
			v.addElement(name(n));
		}
		return v;
	}

	static GeneralNames generalNames(org.bouncycastle.asn1.x509.GeneralNames bc) throws ASN1Exception {
		GeneralNames gns = new GeneralNames();
		for (org.bouncycastle.asn1.x509.GeneralName n : bc.getNames()) {
			gns.add(name(n));
		}
		return gns;
	}

	static RDN rdn(ASN1Encodable bc) throws ASN1Exception {
		RDN r = new RDN();
		r.decode(new DERDecoder(der(bc)));
		return r;
	}

	/** A reasons BIT STRING as flags 0..8; null when absent. */
	static boolean[] reasons(org.bouncycastle.asn1.x509.ReasonFlags flags) {
		if (flags == null) {
			return null;
		}
		byte[] b = flags.getBytes();
		boolean[] r = new boolean[9];
		for (int i = 0; i < 9; i++) {
			r[i] = i / 8 < b.length && (b[i / 8] & (0x80 >>> (i % 8))) != 0;
		}
		return r;
	}
}
