// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.GeneralNames, written from its
// callers' use: SEQUENCE OF GeneralName as a list.
package com.lordara.asn1.useful;

import java.util.Enumeration;
import java.util.Vector;
import java.util.stream.Collectors;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

public class GeneralNames extends ASN1Object
{
	private final Vector<GeneralName> names = new Vector<>();

	public GeneralNames()
	{
	}

	public int size()
	{
		return names.size();
	}

	public GeneralName elementAt(int i)
	{
		return names.elementAt(i);
	}

	public void clear()
	{
		names.clear();
		modified = true;
	}

	public void add(GeneralName name)
	{
		names.add(name);
		modified = true;
	}

	/** True if an element equals o (a GeneralName, or a Name compared with directoryName elements). */
	public boolean contains(Object o)
	{
		for (GeneralName n : names)
			if (n.equals(o)) return true;
		return false;
	}

	public Enumeration<GeneralName> elements()
	{
		return names.elements();
	}

	/** Reads a SEQUENCE OF GeneralName (or an implicitly tagged one after nextIsImplicit). */
	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		names.clear();
		int seq = dec.decodeSequenceOf();
		while (!dec.endOf(seq))
		{
			GeneralName n = new GeneralName();
			n.decode(dec);
			names.add(n);
		}
		modified = true;
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		int seq = enc.encodeSequenceOf();
		for (GeneralName n : names)
			n.encode(enc);
		enc.endOf(seq);
	}

	@Override
	public String toString()
	{
		return names.stream().map(String::valueOf).collect(Collectors.joining(", "));
	}
}
