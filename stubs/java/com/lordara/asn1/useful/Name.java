// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.useful.Name, written from its
// callers' use: an X.500 distinguished name. X500Principal parses and prints the string forms (most specific RDN
// first, as X500Principal does); BouncyCastle's X500Name gives the RDNs and the canonical (case- and
// string-type-independent) comparison and hash. The DER it was built from is kept and written back.
package com.lordara.asn1.useful;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x500.style.RFC4519Style;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;

public class Name extends ASN1Object implements Principal, GeneralNameInterface, Cloneable
{
	private X500Name name;

	/** The empty name. */
	public Name()
	{
		setName(new X500Name(new org.bouncycastle.asn1.x500.RDN[0]));
	}

	/** @param dn a name in RFC 2253 or RFC 1779 form; throws IllegalArgumentException if it does not parse */
	public Name(String dn)
	{
		set(dn);
	}

	/** A name from its DER encoding; throws IllegalArgumentException if it does not parse. */
	static Name fromDER(byte[] der)
	{
		Name n = new Name();
		n.setDER(der);
		return n;
	}

	public void set(String dn)
	{
		setDER(new X500Principal(dn).getEncoded());
	}

	private void setDER(byte[] der)
	{
		name = X500Name.getInstance(der);
		encoded = der;
		modified = false;
	}

	private void setName(X500Name n)
	{
		try
		{
			setDER(n.getEncoded(ASN1Encoding.DER));
		}
		catch (java.io.IOException e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		byte[] der = dec.decodeRaw(ASN1Tag.SEQUENCE);
		try
		{
			setDER(der);
		}
		catch (IllegalArgumentException e)
		{
			throw new ASN1Exception("bad Name: " + e.getMessage());
		}
	}

	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		enc.encodeAny(encoded);
	}

	/** The values of an attribute given by name ("CN") or dotted OID, in DER order. */
	public String[] get(String attribute)
	{
		ArrayList<String> values = new ArrayList<>();
		try
		{
			ASN1ObjectIdentifier oid = ASN1OID.isOID(attribute) ? new ASN1ObjectIdentifier(attribute)
				: BCStyle.INSTANCE.attrNameToOID(attribute);
			for (org.bouncycastle.asn1.x500.RDN rdn : name.getRDNs())
				for (AttributeTypeAndValue atv : rdn.getTypesAndValues())
					if (atv.getType().equals(oid))
						values.add(atv.getValue() instanceof ASN1String ? ((ASN1String) atv.getValue()).getString()
							: IETFUtils.valueToString(atv.getValue()));
		}
		catch (IllegalArgumentException e)
		{
			// unknown attribute name: no values
		}
		return values.toArray(new String[0]);
	}

	/** Appends rdn as the last (most specific) RDN. */
	public void add(RDN rdn)
	{
		org.bouncycastle.asn1.x500.RDN[] rdns = name.getRDNs();
		rdns = Arrays.copyOf(rdns, rdns.length + 1);
		rdns[rdns.length - 1] = rdn.getRDN();
		setName(new X500Name(rdns));
	}

	public boolean isNullDN()
	{
		return name.getRDNs().length == 0;
	}

	@Override
	public int getType()
	{
		return 4;
	}

	@Override
	public int constrains(GeneralNameInterface other)
	{
		if (!(other instanceof Name)) return -1;
		org.bouncycastle.asn1.x500.RDN[] a = name.getRDNs(), b = ((Name) other).name.getRDNs();
		if (a.length == b.length) return equals(other) ? 0 : 3;
		if (a.length > b.length)
			return new X500Name(Arrays.copyOf(a, b.length)).equals(((Name) other).name) ? 1 : 3;
		return new X500Name(Arrays.copyOf(b, a.length)).equals(name) ? 2 : 3;
	}

	/** Like X500Principal.toString(): "CN=x, OU=y, O=z, C=KR". */
	@Override
	public String toString()
	{
		try
		{
			return new X500Principal(encoded).toString();
		}
		catch (IllegalArgumentException e)
		{
			return RFC4519Style.INSTANCE.toString(name);
		}
	}

	/** The RFC 2253 form. */
	public String toString(boolean rfc2253)
	{
		try
		{
			return new X500Principal(encoded).getName(X500Principal.RFC2253);
		}
		catch (IllegalArgumentException e)
		{
			return RFC4519Style.INSTANCE.toString(name);
		}
	}

	@Override
	public String getName()
	{
		return toString();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof Name) return name.equals(((Name) o).name);
		if (o instanceof X500Principal) return name.equals(X500Name.getInstance(((X500Principal) o).getEncoded()));
		return false;
	}

	/** Canonical, hence the same across runs for equal names. */
	@Override
	public int hashCode()
	{
		return name.hashCode();
	}
}
