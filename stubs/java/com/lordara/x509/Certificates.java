/*
 * Replacement for the maker's com.lordara.x509.Certificates (library not available here).
 * An ASN.1 SEQUENCE OF Certificate, as carried in OCSP requests and responses.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.ASN1Object;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class Certificates extends ASN1Object {

	private final Vector<X509Certificate> certs = new Vector<X509Certificate>();

	public Certificates() {
	}

	public void add(X509Certificate cert) {
		certs.addElement(cert);
		modified = true;
	}

	public void clear() {
		certs.removeAllElements();
		modified = true;
	}

	public int size() {
		return certs.size();
	}

	public X509Certificate[] getCertificates() {
		return certs.toArray(new X509Certificate[certs.size()]);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		certs.removeAllElements();
		int seq = dec.decodeSequenceOf();
		while (!dec.endOf(seq)) {
			X509CertImpl cert = new X509CertImpl();
			cert.decode(dec);
			certs.addElement(cert);
		}
		modified = true;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequenceOf();
		for (X509Certificate cert : certs) {
			try {
				enc.encodeAny(cert.getEncoded());
			} catch (CertificateEncodingException e) {
				throw new ASN1Exception(e.toString());
			}
		}
		enc.endOf(seq);
	}
}
