// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.RDN, written from its callers'
// use: one relative distinguished name (a SET OF AttributeTypeAndValue), on BouncyCastle's RDN.
package com.lordara.asn1.useful;

import org.bouncycastle.asn1.ASN1Set;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;

public class RDN extends ASN1Object
{
	private org.bouncycastle.asn1.x500.RDN rdn;

	public RDN()
	{
	}

	org.bouncycastle.asn1.x500.RDN getRDN()
	{
		return rdn;
	}

	public boolean isNull()
	{
		return rdn == null || rdn.size() == 0;
	}

	/** Reads a SET (or an implicitly tagged one after nextIsImplicit). */
	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		byte[] der = dec.decodeRaw(ASN1Tag.SET);
		try
		{
			rdn = org.bouncycastle.asn1.x500.RDN.getInstance(ASN1Set.getInstance(der));
		}
		catch (IllegalArgumentException e)
		{
			throw new ASN1Exception("bad RDN: " + e.getMessage());
		}
		encoded = der;
		modified = false;
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		enc.encodeAny(encoded != null ? encoded : new byte[] {ASN1Tag.SET, 0});
	}
}
