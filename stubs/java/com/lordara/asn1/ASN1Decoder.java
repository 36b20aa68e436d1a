// Stand-in replacement for the maker's ASN.1 library class com.lordara.asn1.ASN1Decoder, written from its
// callers' use: a cursor over one BER/DER encoding. Constructed elements are opened with decodeSequence() and
// the like, which return a marker that endOf(marker) tests (and, for an indefinite length, closes by consuming
// the end-of-contents octets). Tags compare without the constructed bit; nextIsImplicit(tag) replaces the
// universal tag of the next decode. BouncyCastle converts OBJECT IDENTIFIER and time contents.
package com.lordara.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public abstract class ASN1Decoder
{
	protected final byte[] buf;
	protected int pos;
	private int implicitTag = -1;
	/** Markers of the open constructed elements, innermost last. */
	private final ArrayList<Integer> open = new ArrayList<>();
	// header fields set by header()
	private int hTag, hContent, hLen;

	protected ASN1Decoder(byte[] data)
	{
		buf = data;
	}

	/** Reads exactly one element (not up to the end of the stream). */
	protected ASN1Decoder(InputStream in) throws ASN1Exception
	{
		this(readElement(in));
	}

	private static byte[] readElement(InputStream in) throws ASN1Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			copyElement(in, out);
		}
		catch (IOException e)
		{
			throw new ASN1Exception("cannot read ASN.1 element: " + e);
		}
		return out.toByteArray();
	}

	/** Copies one TLV from in to out; false if it was the end-of-contents octets. */
	private static boolean copyElement(InputStream in, OutputStream out) throws IOException, ASN1Exception
	{
		int tag = readByte(in, out);
		if ((tag & 0x1F) == 0x1F)
			while ((readByte(in, out) & 0x80) != 0)
				;
		int l = readByte(in, out);
		if (l == 0x80)
		{
			while (copyElement(in, out))
				;
			return true;
		}
		long len = l;
		if (l > 0x80)
		{
			if (l > 0x84) throw new ASN1Exception("length too long");
			len = 0;
			for (int i = l & 0x7F; i > 0; i--)
				len = (len << 8) | readByte(in, out);
		}
		byte[] chunk = new byte[8192];
		while (len > 0)
		{
			int n = in.read(chunk, 0, (int) Math.min(len, chunk.length));
			if (n < 0) throw new ASN1Exception("unexpected end of stream");
			out.write(chunk, 0, n);
			len -= n;
		}
		return tag != 0 || l != 0;
	}

	private static int readByte(InputStream in, OutputStream out) throws IOException, ASN1Exception
	{
		int b = in.read();
		if (b < 0) throw new ASN1Exception("unexpected end of stream");
		out.write(b);
		return b;
	}

	// ---- low-level TLV reading

	private int get(int p) throws ASN1Exception
	{
		if (p >= buf.length) throw new ASN1Exception("unexpected end of ASN.1 data");
		return buf[p] & 0xFF;
	}

	/** Parses the header at p into hTag, hContent, hLen (-1 for an indefinite length). */
	private void header(int p) throws ASN1Exception
	{
		hTag = get(p++);
		if ((hTag & 0x1F) == 0x1F)
			while ((get(p++) & 0x80) != 0)
				;
		int l = get(p++);
		if (l == 0x80)
		{
			if ((hTag & 0x20) == 0) throw new ASN1Exception("indefinite length on a primitive element");
			hLen = -1;
		}
		else if (l < 0x80)
			hLen = l;
		else
		{
			if (l > 0x84) throw new ASN1Exception("length too long");
			long len = 0;
			for (int i = l & 0x7F; i > 0; i--)
				len = (len << 8) | get(p++);
			if (len > buf.length - p) throw new ASN1Exception("length exceeds the data");
			hLen = (int) len;
		}
		hContent = p;
		if (hLen > buf.length - p) throw new ASN1Exception("length exceeds the data");
	}

	private boolean isEoc(int p) throws ASN1Exception
	{
		return get(p) == 0 && get(p + 1) == 0;
	}

	/** Offset just past the element starting at p. */
	private int skip(int p) throws ASN1Exception
	{
		header(p);
		if (hLen >= 0) return hContent + hLen;
		int q = hContent;
		while (!isEoc(q))
			q = skip(q);
		return q + 2;
	}

	private int takeTag(int universal)
	{
		int t = implicitTag >= 0 ? implicitTag : universal;
		implicitTag = -1;
		return t;
	}

	private void expect(int tag) throws ASN1Exception
	{
		header(pos);
		if ((hTag | 0x20) != (tag | 0x20))
			throw new ASN1Exception("expected " + ASN1Tag.tagToString(tag) + ", found " + ASN1Tag.tagToString(hTag)
				+ " at offset " + pos);
	}

	/** Content end of the element with this marker (the end-of-contents offset for an indefinite length). */
	private static int endOfMarker(int marker)
	{
		return marker >= 0 ? marker : -marker - 2;
	}

	/** Opens a constructed element with this tag; returns its marker. */
	private int openElement(int tag) throws ASN1Exception
	{
		expect(tag);
		int start = hContent, marker;
		if (hLen >= 0)
			marker = start + hLen;
		else
		{
			int q = start;
			while (!isEoc(q))
				q = skip(q);
			marker = -q - 2;
		}
		pos = start;
		open.add(marker);
		return marker;
	}

	/** Contents of a primitive element (a BER constructed string is joined). */
	private byte[] contents(int universal) throws ASN1Exception
	{
		expect(takeTag(universal));
		if ((hTag & 0x20) == 0)
		{
			pos = hContent + hLen;
			return Arrays.copyOfRange(buf, hContent, pos);
		}
		int end = hLen >= 0 ? hContent + hLen : -1;
		pos = hContent;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (end >= 0 ? pos < end : !isEoc(pos))
		{
			byte[] part = contents(universal);
			out.write(part, 0, part.length);
		}
		if (end < 0) pos += 2;
		return out.toByteArray();
	}

	/** Limit of the innermost open element, or the end of the data. */
	private int currentLimit()
	{
		for (int i = open.size() - 1; i >= 0; i--)
		{
			int e = endOfMarker(open.get(i));
			if (e >= pos) return e;
			open.remove(i); // left open by its caller
		}
		return buf.length;
	}

	private boolean atEnd() throws ASN1Exception
	{
		return pos >= currentLimit() || pos >= buf.length || get(pos) == 0;
	}

	// ---- structure

	public int decodeSequence() throws ASN1Exception
	{
		return openElement(takeTag(ASN1Tag.SEQUENCE));
	}

	public int decodeSequenceOf() throws ASN1Exception
	{
		return decodeSequence();
	}

	public int decodeSet() throws ASN1Exception
	{
		return openElement(takeTag(ASN1Tag.SET));
	}

	public int decodeSetOf() throws ASN1Exception
	{
		return decodeSet();
	}

	/** Opens an explicit tag wrapper ([n] given as makeContextTag(n) or makeExplicitTag(n)). */
	public int decodeExplicit(int tag) throws ASN1Exception
	{
		implicitTag = -1;
		return openElement(tag);
	}

	/** True once the cursor has reached the end of the element with this marker; closes it then. */
	public boolean endOf(int marker) throws ASN1Exception
	{
		int end = endOfMarker(marker);
		if (pos < end) return false;
		if (marker < 0 && pos == end) pos += 2;
		int i = open.lastIndexOf(marker);
		if (i >= 0)
			while (open.size() > i)
				open.remove(open.size() - 1);
		return true;
	}

	/** True when the next element is absent: the enclosing element ended or the next tag differs. */
	public boolean nextIsOptional(int tag) throws ASN1Exception
	{
		if (atEnd()) return true;
		header(pos);
		return (hTag | 0x20) != (tag | 0x20);
	}

	public boolean nextIsDefault(int tag) throws ASN1Exception
	{
		return nextIsOptional(tag);
	}

	/** The identifier octet of the next element (not consumed), whether or not it is one of tags. */
	public int decodeChoice(int[] tags) throws ASN1Exception
	{
		if (atEnd()) throw new ASN1Exception("no element for a CHOICE");
		header(pos);
		return hTag;
	}

	/** The identifier octet of the next element, or -1 at the end of the enclosing element. */
	public int peekTag() throws ASN1Exception
	{
		if (atEnd()) return -1;
		header(pos);
		return hTag;
	}

	/** The next decode reads an element tagged with tag in place of its universal tag. */
	public void nextIsImplicit(int tag)
	{
		implicitTag = tag;
	}

	// ---- values

	public BigInteger decodeInteger() throws ASN1Exception
	{
		byte[] c = contents(ASN1Tag.INTEGER);
		if (c.length == 0) throw new ASN1Exception("empty INTEGER");
		return new BigInteger(c);
	}

	public int decodeIntegerAsInt() throws ASN1Exception
	{
		return decodeInteger().intValue();
	}

	public int decodeEnumeration() throws ASN1Exception
	{
		byte[] c = contents(ASN1Tag.ENUMERATED);
		if (c.length == 0) throw new ASN1Exception("empty ENUMERATED");
		return new BigInteger(c).intValue();
	}

	public boolean decodeBoolean() throws ASN1Exception
	{
		byte[] c = contents(ASN1Tag.BOOLEAN);
		if (c.length != 1) throw new ASN1Exception("bad BOOLEAN");
		return c[0] != 0;
	}

	public void decodeNull() throws ASN1Exception
	{
		if (contents(ASN1Tag.NULL).length != 0) throw new ASN1Exception("bad NULL");
	}

	public byte[] decodeOctetString() throws ASN1Exception
	{
		return contents(ASN1Tag.OCTET_STRING);
	}

	public ASN1BitString decodeBitString() throws ASN1Exception
	{
		byte[] c = contents(ASN1Tag.BIT_STRING);
		if (c.length == 0 || c[0] > 7) throw new ASN1Exception("bad BIT STRING");
		return new ASN1BitString(Arrays.copyOfRange(c, 1, c.length), c[0]);
	}

	public ASN1OID decodeObjectIdentifier() throws ASN1Exception
	{
		try
		{
			return new ASN1OID(ASN1ObjectIdentifier.fromContents(contents(ASN1Tag.OBJECT_IDENTIFIER)).getId());
		}
		catch (IllegalArgumentException e)
		{
			throw new ASN1Exception("bad OBJECT IDENTIFIER: " + e.getMessage());
		}
	}

	public Date decodeGeneralizedTime() throws ASN1Exception
	{
		String s = new String(contents(ASN1Tag.GENERALIZED_TIME), StandardCharsets.ISO_8859_1);
		try
		{
			return new ASN1GeneralizedTime(s).getDate();
		}
		catch (Exception e)
		{
			throw new ASN1Exception("bad GeneralizedTime " + s);
		}
	}

	public String decodeIA5String() throws ASN1Exception
	{
		return new String(contents(ASN1Tag.IA5_STRING), StandardCharsets.US_ASCII);
	}

	/** The next whole element, raw. */
	public byte[] decodeAnyAsByteArray() throws ASN1Exception
	{
		implicitTag = -1;
		if (pos >= buf.length) throw new ASN1Exception("unexpected end of ASN.1 data");
		int end = skip(pos);
		byte[] tlv = Arrays.copyOfRange(buf, pos, end);
		pos = end;
		return tlv;
	}

	/**
	 * The next whole element, raw, checked against universalTag (or the implicit tag set before); an implicit
	 * tag is replaced by universalTag in the result, so it can be parsed on its own.
	 */
	public byte[] decodeRaw(int universalTag) throws ASN1Exception
	{
		expect(takeTag(universalTag));
		int tag = hTag;
		byte[] tlv = decodeAnyAsByteArray();
		if ((tag & 0x1F) != 0x1F) tlv[0] = (byte) (universalTag | (tag & 0x20));
		return tlv;
	}
}
