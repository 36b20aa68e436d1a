/*
 * Models a responder identifier that holds either a distinguished name or a key identifier,
 * selected by the choice field. Decoding reads an explicit context tag [1] or [2] and fills the
 * matching field. Encoding writes the current choice back under the same tag. Each setter switches
 * choice and raises the inherited modified flag.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.cert.X509Certificate;

/**
 * This class represents the OCSP <code>ResponderID</code>, which identifies
 * the responder either by name or by key identifier.
 * 
 */
public class ResponderID extends ASN1Object
{
	private final static byte[] decodeTable = {55,58,-52,43,12,1,15,4,1,19,
		5,5,-17,17,-11,16,19,10,-9,23,9,76,-76,27,2,53,34};
	/**
	 * These are explicit constructed context tags [1] (0xA1) and [2] (0xA2), in that order: name
	 * first, then key.
	 */
	private final static int[] choiceTags =
	{ 161, 162 };
	private byte[] keyId;
	private Name name = new Name();
	/**
	 * 1 selects name and 2 selects keyId; the default is 1 with an empty Name.
	 */
	private int choice = 1;
	
	/**Decodes an encoded string from the decode table.
	 * @param flag Selects the start offset in the decode table.
	 * @param tag Selects the first character.
	 * @param len Selects the string length.
	 */
	private static String decodeString(int flag, int tag, int len)
	{
		// Start offset, first byte and length are each linear in the arguments; after that, each
		// byte is the previous one minus a table entry plus 8.
		int i = 12 - (flag * 8), t = (tag * 35) + 50, l = (len * 7) + 9;
		byte[] data = decodeTable;
		byte[] buf = new byte[l];
		int c = 0;
		if (data == null)
		{
			t = (l - i) + 8;
			i++;
		}
		while (true)
		{
			buf[c] = (byte)t;
			c++;
			if(c == l) break;
			t = t - data[i++] + 8;
		}
		return new String(buf, 0);
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
		{
		int type = dec.decodeChoice(choiceTags);
		if (type == choiceTags[0])
		{
			int exp = dec.decodeExplicit(choiceTags[0]);
			name.decode(dec);
			dec.endOf(exp);
			choice = 1;
		}
		else if (type == choiceTags[1])
		{
			int exp = dec.decodeExplicit(choiceTags[1]);
			keyId = dec.decodeOctetString();
			dec.endOf(exp);
			choice = 2;
		}
		else
		{
			// Any other tag aborts decoding with a message that ends in the tag's text form.
			int index = decodeTable[5];
			throw new ASN1Exception(decodeString(index - 1, decodeTable[5], index) + ASN1Tag.tagToString(type));
		}
		}
	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
		{
		if (this.choice == 1)
		{
			// The choice value is used directly as the context tag number, so 1 writes [1] and 2
			// writes [2], matching choiceTags.
			int exp =
			enc.encodeExplicit(ASN1Tag.makeContextTag(choice));
			name.encode(enc);
			enc.endOf(exp);
		}
		else if (this.choice == 2)
		{
			int exp =
				enc.encodeExplicit(ASN1Tag.makeContextTag(choice));
				enc.encodeOctetString(keyId);
				enc.endOf(exp);
		}
		}
	public void setByKey(X509Certificate cert)
		{
		try
		{
			byte[] bin = cert.getExtensionValue(decodeString(decodeTable[5],(int)(decodeTable[5] - 1),(int)(decodeTable[5] - 1)));
			SubjectKeyIdentifier skid = null;
			// An existing extension value is parsed when present; otherwise the identifier is
			// derived from the certificate's public key.
			if (bin != null) skid = new SubjectKeyIdentifier(bin);
			else skid = new SubjectKeyIdentifier(cert.getPublicKey());
			this.keyId = skid.getKID();
			choice = 2;
			modified = true;
		}
		catch (Exception exx)
		{
			// Any parse or encoding failure surfaces as an unchecked IllegalArgumentException that
			// wraps the cause.
			throw new IllegalArgumentException(exx);
		}
		}
	public void setByKey(byte[] keyId)
	{
		this.keyId = keyId;
		choice = 2;
		modified = true;
	}
	public void setByName(Name name)
	{
		this.name = name;
		choice = 1;
		modified = true;
	}
	public void setByName(X509Certificate cert)
	{
		try
		{
			// A foreign certificate implementation is re-parsed from its encoded bytes so the
			// subject can be read as a Name.
			X509CertImpl entity = cert instanceof X509CertImpl ? (X509CertImpl) cert : new X509CertImpl(cert.getEncoded());
			// If the subject is not a Name, the ClassCastException is caught below and rethrown as
			// IllegalArgumentException.
			name = (Name) entity.getSubjectDN();
			choice = 1;
			modified = true;
		}
		catch (Exception exx)
		{
			throw new IllegalArgumentException(exx);
		}
	}
}
