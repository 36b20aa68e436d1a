// Stand-in replacement for the maker's ASN.1 library interface com.lordara.asn1.useful.GeneralNameInterface,
// written from its callers' use: the value of a GeneralName, compared for name constraints.
package com.lordara.asn1.useful;

public interface GeneralNameInterface
{
	/** The GeneralName CHOICE number (0 otherName, 1 rfc822Name, 2 dNSName, 4 directoryName, 6 URI, 7 iPAddress…). */
	int getType();

	/**
	 * How this name relates to other: -1 other type, 0 the same name, 1 this lies within other's subtree,
	 * 2 other lies within this one's, 3 same type but unrelated.
	 */
	int constrains(GeneralNameInterface other);
}
