// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.Extensions, written from its
// callers' use: SEQUENCE OF Extension as a list keyed by extension OID.
package com.lordara.asn1.useful;

import java.util.Vector;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class Extensions extends ASN1Object
{
	private final Vector<Extension> list = new Vector<>();

	public Extensions()
	{
	}

	public void add(Extension x)
	{
		list.add(x);
		modified = true;
	}

	public void clear()
	{
		list.clear();
		modified = true;
	}

	public void remove(String oid)
	{
		Extension x = getExtension(oid);
		if (x != null) list.remove(x);
		modified = true;
	}

	/** The extension with this OID, or null. */
	public Extension getExtension(String oid)
	{
		for (Extension x : list)
			if (oid.equals(x.getExtensionID())) return x;
		return null;
	}

	public int size()
	{
		return list.size();
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		list.clear();
		int seq = dec.decodeSequenceOf();
		while (!dec.endOf(seq))
		{
			Extension x = new Extension();
			x.decode(dec);
			list.add(x);
		}
		modified = true;
	}

	/** Writes the extensions whose shouldOmitted() is false. */
	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequenceOf();
		for (Extension x : list)
			if (!x.shouldOmitted()) x.encode(enc);
		enc.endOf(seq);
	}
}
