// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.ASN1Tag, written from its callers'
// use: identifier octets as ints (single-octet tags, number < 31).
package com.lordara.asn1;

public class ASN1Tag
{
	public static final int BOOLEAN = 0x01, INTEGER = 0x02, BIT_STRING = 0x03, OCTET_STRING = 0x04, NULL = 0x05,
		OBJECT_IDENTIFIER = 0x06, ENUMERATED = 0x0A, IA5_STRING = 0x16, UTC_TIME = 0x17, GENERALIZED_TIME = 0x18,
		SEQUENCE = 0x30, SET = 0x31, CONSTRUCTED = 0x20;

	/** Context-specific primitive tag [n] (0x80|n): implicit tags and the tag given to decodeExplicit. */
	public static int makeContextTag(int n)
	{
		return 0x80 | n;
	}

	/** Context-specific constructed tag [n] (0xA0|n): the identifier octet of an explicit wrapper. */
	public static int makeExplicitTag(int n)
	{
		return 0xA0 | n;
	}

	public static String tagToString(int tag)
	{
		String[] cls = {"UNIVERSAL", "APPLICATION", "CONTEXT", "PRIVATE"};
		return "[" + cls[(tag >> 6) & 3] + " " + (tag & 0x1F) + "]" + ((tag & CONSTRUCTED) != 0 ? " constructed" : "")
			+ " (0x" + Integer.toHexString(tag) + ")";
	}
}
