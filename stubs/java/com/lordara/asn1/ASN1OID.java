// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.ASN1OID, written from its callers'
// use: an OBJECT IDENTIFIER equal to another ASN1OID or to its dotted string. BouncyCastle checks the syntax.
package com.lordara.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ASN1OID
{
	private final String id;

	/** @throws IllegalArgumentException if oid is not a dotted object identifier */
	public ASN1OID(String oid)
	{
		id = new ASN1ObjectIdentifier(oid).getId();
	}

	public static boolean isOID(String s)
	{
		return s != null && ASN1ObjectIdentifier.tryFromID(s) != null;
	}

	/** The dotted form. */
	public String get()
	{
		return id;
	}

	/** The dictionary name of this OID, else its dotted form. */
	public String getName()
	{
		String name = OIDDictionary.getNameByOID(id);
		return name != null ? name : id;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof ASN1OID) return id.equals(((ASN1OID) o).id);
		if (o instanceof String) return id.equals(o);
		return false;
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

	@Override
	public String toString()
	{
		return id;
	}
}
