package com.lordara.license.crypto.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Simple DER decoder
 */
public class SimpleDERCoder
{
	/** Indefinite length */
	public static final int INDEF_LEN = -1;
	/** Constructed class object tag */
	public static final int TAG_CONSTRUCTED = 0x20;

	/** input stream */
	protected InputStream input = null;
	/** tag */
	protected int tag;
	/** length of value */
	protected int valueLength;

	/**
	 * Constructor
	 * @param input Input byte array including the DER encoded value.
	 */
	public SimpleDERCoder (byte[] input)
	{
		this (new ByteArrayInputStream (input));
    }

	/**
	 * Constructor
	 * @param input Input stream of DER encoded value.
	 */
	public SimpleDERCoder (InputStream input)
    {
		this.input = input;
    }

	/**
	 * Decode tag and length
	 * @throws IOException
	 * @return true if tag, length decoded
	 */
	public boolean decodeTagAndLength () throws IOException
	{
		// Reads the tag byte, then the first length byte; end of stream on either throws.
		tag = getOctet ();
		int len = getOctet ();
		// 0x80 marks indefinite length, which this decoder rejects after recording INDEF_LEN.
		if (len == 0x80)
		{
			valueLength = INDEF_LEN;
			throw new IOException (decodeString (encodedBytes[37], encodedBytes[36], encodedBytes[36]));
		}
		else if ((len & 0x80) != 0)
        {
			// Long form: the low 7 bits count the big-endian length bytes that follow, so 0x82
			// 0x01 0x00 gives 256.
			int lenbytes = len & 0x7F;
			// More than 4 length bytes cannot fit an int.
			if (lenbytes > 4)
				throw new IOException ("Invalid length");
			valueLength = 0;
			for (int i = 0; i < lenbytes; i++)
				valueLength = ((valueLength << 8) | getOctet ());
			// A 4-byte length of 0x80000000 or more wraps negative and is rejected here.
			if (valueLength < 0)
				throw new IOException ("Invalid length");
		}
		else
			valueLength = len;
		return true;
	}

	/**
	 * Get length of the value.
	 * @return length of value
	 */
	public int getLength ()
	{
		return valueLength;
	}

	/**
	 * Get one octet.
	 * @throws IOException
	 */
	public int getOctet () throws IOException
    {
		// A result of -1 from read means the stream ended before the expected byte.
		int b = input.read ();
		if (b < 0)
			throw new IOException (decodeString (encodedBytes[36], encodedBytes[37], encodedBytes[37]));
		return b;
    }

	/**
	 * Get octets of length 'valueLength'
	 * @throws IOException
	 * @return octets of 'valueLength'
	 */
	public byte[] getOctets () throws IOException
	{
		return getOctets (valueLength);
	}

	/**
	 * Get octets of length 'length'
	 * @param  length
	 * @throws IOException
	 */
	public byte[] getOctets (int length)
		throws IOException
	{
		if (length < 0)
			throw new IOException ("Invalid length");
		// The buffer is capped at 4096 bytes so a large declared length is not allocated up front;
		// a length of 0 returns an empty array.
		int chunk = Math.min (length, 4096);
		ByteArrayOutputStream out = new ByteArrayOutputStream (chunk);
		byte[] buf = new byte[chunk];
		int remaining = length;
		while (remaining > 0)
		{
			// read may return fewer bytes than asked, so the loop continues until the full length
			// is collected.
			int n = input.read (buf, 0, Math.min (remaining, buf.length));
			if (n < 0)
				throw new IOException (decodeString (encodedBytes[36], encodedBytes[37], encodedBytes[37]));
			out.write (buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray ();
	}

	/**
	 * Get tag.
	 * @return tag
	 */
	public int getTag ()
	{
		return tag;
	}

	/**
	 * Skip next DER value.
	 * @throws IOException
	 */
	public void skip () throws IOException
    {
		decodeTagAndLength ();
		skipValue ();
	}

	/**
	 * Skip next DER value. (without decoding tag and length)
	 * @throws IOException;
	 */
	public void skipValue () throws IOException
	{
		// Relies on valueLength from the last decodeTagAndLength call, so a header must be decoded
		// first.
		input.skip (valueLength);
	}

	private static final byte[] encodedBytes = {
		94, 7, 64, 17, -6, 11, -6, 71, -73, -10, 83, -13, -4, -27, -1, -1,
		-3, -5, 5, -11, 15, 69, -76, 7, -9, 7, -13, 12, 72, -78, -1, -5,
		84, -83, -2, 5, 0, 1, -3, -2
	};

	/**
	 * Builds a message from encodedBytes; the result has 28 - 18 * c bytes, so c = 0 gives 28 and
	 * c = 1 gives 10.
	 */
	private static String decodeString (int a, int b, int c)
	{
		int len = 28 - c * 18;
		int k = 102 - a * 29;
		byte[] s = encodedBytes;
		int op = 12 - b * 9;
		byte[] bytes = new byte[len];
		int j = -1;
		int last = len - 1;
		if (s == null)
		{
			k = last - k;
			j = -1;
		}
		while (true)
		{
			j++;
			op++;
			bytes[j] = (byte) k;
			if (j == last)
				return new String (bytes, 0);
			k -= s[op];
		}
	}

}
