// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.ASN1Object, written from its
// callers' use: base of the ASN.1 value classes, caching their DER encoding. The classes of this package keep
// the encoding they decoded in `encoded` and write it back unchanged while `modified` is false.
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;

public abstract class ASN1Object implements ASN1Type
{
	protected boolean modified;
	protected byte[] encoded;

	public abstract void decode(ASN1Decoder dec) throws ASN1Exception;

	public abstract void encode(ASN1Encoder enc) throws ASN1Exception;

	public byte[] getEncoded() throws ASN1Exception
	{
		if (modified || encoded == null)
		{
			DEREncoder e = new DEREncoder();
			encode(e);
			encoded = e.toByteArray();
			modified = false;
		}
		return encoded;
	}

	/** Writes the DER kept from decoding and returns true while unmodified; false when it is to be built anew. */
	protected boolean encodeKept(ASN1Encoder enc) throws ASN1Exception
	{
		if (modified || encoded == null) return false;
		enc.encodeAny(encoded);
		return true;
	}

	/** A shallow copy, for the subclasses that implement Cloneable. */
	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
