/*
 * Replacement for the maker's com.lordara.pkcs.pkcs7.Data (library not available here):
 * PKCS#7 data content, an OCTET STRING.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1OID;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

public class Data extends Content {

	private byte[] content;

	public Data() {
	}

	public Data(byte[] content) {
		this.content = content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public byte[] getRawContent() {
		return content;
	}

	public ASN1OID getType() {
		return PKCS7Factory.data;
	}

	ASN1Encodable toASN1() {
		return new DEROctetString(content == null ? new byte[0] : content);
	}

	void fromASN1(ASN1Encodable obj) {
		content = ASN1OctetString.getInstance(obj).getOctets();
	}

	/** The content as text (platform charset). */
	public String toString() {
		return content == null ? null : new String(content);
	}
}
