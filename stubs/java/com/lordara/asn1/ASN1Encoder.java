// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.ASN1Encoder, written from its
// callers' use: a DER writer. encodeSequence() and the like return a marker; endOf(marker) closes the element and
// back-patches its definite length. nextIsImplicit(tag) replaces the universal tag of the next encode (with the
// constructed bit forced on constructed types). SET OF contents are sorted as DER requires.
package com.lordara.asn1;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public abstract class ASN1Encoder
{
	protected byte[] buf = new byte[256];
	protected int size;
	private int implicitTag = -1;
	private final ArrayList<Integer> open = new ArrayList<>();
	private final HashSet<Integer> setOf = new HashSet<>();

	/** Called when an outermost element is complete. */
	protected void elementDone() throws ASN1Exception
	{
	}

	// ---- low-level writing

	private void ensure(int n)
	{
		if (size + n > buf.length) buf = Arrays.copyOf(buf, Math.max(buf.length * 2, size + n));
	}

	private void write(byte[] b)
	{
		ensure(b.length);
		System.arraycopy(b, 0, buf, size, b.length);
		size += b.length;
	}

	private static byte[] lengthOctets(int len)
	{
		if (len < 0x80) return new byte[] {(byte) len};
		int n = len < 0x100 ? 1 : len < 0x10000 ? 2 : len < 0x1000000 ? 3 : 4;
		byte[] l = new byte[n + 1];
		l[0] = (byte) (0x80 | n);
		for (int i = n; i > 0; i--, len >>>= 8)
			l[i] = (byte) len;
		return l;
	}

	private int takeTag(int universal)
	{
		int t = implicitTag >= 0 ? implicitTag : universal;
		implicitTag = -1;
		return t;
	}

	private void primitive(int universal, byte[] contents) throws ASN1Exception
	{
		int tag = takeTag(universal);
		ensure(1);
		buf[size++] = (byte) tag;
		write(lengthOctets(contents.length));
		write(contents);
		if (open.isEmpty()) elementDone();
	}

	private int constructed(int tag)
	{
		int marker = size;
		ensure(1);
		buf[size++] = (byte) (tag | ASN1Tag.CONSTRUCTED);
		open.add(marker);
		return marker;
	}

	// ---- structure

	public int encodeSequence()
	{
		return constructed(takeTag(ASN1Tag.SEQUENCE));
	}

	public int encodeSequenceOf()
	{
		return encodeSequence();
	}

	public int encodeSet()
	{
		return constructed(takeTag(ASN1Tag.SET));
	}

	/** A SET OF: its elements are sorted when it is closed. */
	public int encodeSetOf()
	{
		int marker = encodeSet();
		setOf.add(marker);
		return marker;
	}

	/** Opens an explicit tag wrapper; tag as makeContextTag(n) or makeExplicitTag(n). */
	public int encodeExplicit(int tag)
	{
		implicitTag = -1;
		return constructed(tag);
	}

	/** Closes the element with this marker, writing its length. */
	public void endOf(int marker) throws ASN1Exception
	{
		int i = open.lastIndexOf(marker);
		if (i < 0) throw new ASN1Exception("endOf: no open element at " + marker);
		while (open.size() > i + 1)
			endOf(open.get(open.size() - 1));
		open.remove(i);
		int start = marker + 1;
		if (setOf.remove(marker)) sortElements(start);
		byte[] l = lengthOctets(size - start);
		ensure(l.length);
		System.arraycopy(buf, start, buf, start + l.length, size - start);
		System.arraycopy(l, 0, buf, start, l.length);
		size += l.length;
		if (open.isEmpty()) elementDone();
	}

	private void sortElements(int start) throws ASN1Exception
	{
		DERDecoder d = new DERDecoder(Arrays.copyOfRange(buf, start, size));
		ArrayList<byte[]> items = new ArrayList<>();
		while (d.pos < d.buf.length)
			items.add(d.decodeAnyAsByteArray());
		items.sort((a, b) -> {
			for (int k = 0; k < a.length && k < b.length; k++)
				if (a[k] != b[k]) return (a[k] & 0xFF) - (b[k] & 0xFF);
			return a.length - b.length;
		});
		size = start;
		for (byte[] item : items)
			write(item);
	}

	/** The next encode writes tag in place of its universal tag. */
	public void nextIsImplicit(int tag)
	{
		implicitTag = tag;
	}

	// ---- values

	/** Writes a pre-encoded element as it is (an implicit tag set before replaces its identifier octet). */
	public void encodeAny(byte[] tlv) throws ASN1Exception
	{
		int at = size;
		write(tlv);
		if (implicitTag >= 0) buf[at] = (byte) (takeTag(0) | (tlv[0] & ASN1Tag.CONSTRUCTED));
		if (open.isEmpty()) elementDone();
	}

	public void encodeInteger(int value) throws ASN1Exception
	{
		encodeInteger(BigInteger.valueOf(value));
	}

	public void encodeInteger(BigInteger value) throws ASN1Exception
	{
		primitive(ASN1Tag.INTEGER, value.toByteArray());
	}

	public void encodeEnumeration(int value) throws ASN1Exception
	{
		primitive(ASN1Tag.ENUMERATED, BigInteger.valueOf(value).toByteArray());
	}

	public void encodeBoolean(boolean value) throws ASN1Exception
	{
		primitive(ASN1Tag.BOOLEAN, new byte[] {(byte) (value ? 0xFF : 0)});
	}

	public void encodeNull() throws ASN1Exception
	{
		primitive(ASN1Tag.NULL, new byte[0]);
	}

	public void encodeOctetString(byte[] value) throws ASN1Exception
	{
		primitive(ASN1Tag.OCTET_STRING, value);
	}

	public void encodeBitString(ASN1BitString value) throws ASN1Exception
	{
		byte[] b = value.getAsByteArray();
		byte[] c = new byte[b.length + 1];
		c[0] = (byte) value.getUnusedBits();
		System.arraycopy(b, 0, c, 1, b.length);
		primitive(ASN1Tag.BIT_STRING, c);
	}

	public void encodeObjectIdentifier(ASN1OID oid) throws ASN1Exception
	{
		try
		{
			byte[] tlv = new ASN1ObjectIdentifier(oid.get()).getEncoded();
			int skip = (tlv[1] & 0x80) == 0 ? 2 : 2 + (tlv[1] & 0x7F);
			primitive(ASN1Tag.OBJECT_IDENTIFIER, Arrays.copyOfRange(tlv, skip, tlv.length));
		}
		catch (java.io.IOException e)
		{
			throw new ASN1Exception("cannot encode OID " + oid);
		}
	}

	private static String format(String pattern, Date date)
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(date);
	}

	/** YYYYMMDDHHMMSS[.fff]Z in GMT, the fraction only when the milliseconds are not zero (trailing zeros cut). */
	public void encodeGeneralizedTime(Date date) throws ASN1Exception
	{
		String s = format("yyyyMMddHHmmss", date);
		long ms = ((date.getTime() % 1000) + 1000) % 1000;
		if (ms != 0) s += ("." + (1000 + ms)).replaceFirst("\\.1", ".").replaceAll("0+$", "");
		primitive(ASN1Tag.GENERALIZED_TIME, (s + "Z").getBytes(StandardCharsets.US_ASCII));
	}

	/** YYMMDDHHMMSSZ in GMT. */
	public void encodeUTCTime(Date date) throws ASN1Exception
	{
		primitive(ASN1Tag.UTC_TIME, (format("yyMMddHHmmss", date) + "Z").getBytes(StandardCharsets.US_ASCII));
	}

	public void encodeIA5String(String s) throws ASN1Exception
	{
		primitive(ASN1Tag.IA5_STRING, s.getBytes(StandardCharsets.US_ASCII));
	}
}
