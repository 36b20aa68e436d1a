/*
 * Converts between plain text and percent-escaped text. decode turns each "%XX" into one byte and
 * keeps other characters as their low byte, then builds a string from the bytes with the given
 * charset; the one-argument form supplies a charset name from the table. encode converts the text
 * to bytes in the charset, keeps ASCII letters, digits and a table-derived set of characters, and
 * escapes every other byte.
 */
package com.lordara.cpv.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

/**
 * Percent-encoding helpers for url strings.
 */
public final class UrlUtil
{
	/**
	 * Source table for decodeString: the default charset name, the error messages and encode's set
	 * of unescaped characters.
	 */
	private final static byte[] encodedBytes = {
		84,78,77,-77,33,4,-25,7,-7,-9,-72,49,-7,-13,-45,65,5,-15,8,-15,1,1,-11,-49,-30,-21,-5,12,-17,-11,2,15,-30,5,-15,55,-59,-3,-12,89,-88,12,6,-8,-38,27,17,15,-15,1,-69,0,-21,64,-3,-6,8,-15,-3,9,-86,81,-11,-17,17,-25,4,-1,-15,-3,6,-11,-4,-7,0,34,-50
	};

	/**
	 * not instantiable
	 */
	private UrlUtil() { }

	/**
	 * decode encoded url string
	 *
	 * @param url
	 * @return decoded url string
	 * @exception MalformedURLException
	 */
	public final static String decode(String url)
		throws MalformedURLException
	{
		try{
			int i = encodedBytes[51];
			return decode(url, decodeString(i, i | 68, -encodedBytes[6]));
		}
		catch (final UnsupportedEncodingException ex){
			byte[] eb = encodedBytes;
			int index = eb[46];
			int b = -eb[44];
			throw new MalformedURLException(decodeString(index, b, eb[51]));
		}
	}

	/**
	 * decode encoded url string using charset
	 *
	 * @param url
	 * @return decoded url string
	 * @exception MalformedURLException
	 * @exception UnsupportedEncodingException
	 */
	public final static String decode(String url, String charset)
		throws MalformedURLException, UnsupportedEncodingException
	{
		final int length = url.length();
		// Each input char yields at most one byte, so url.length() is enough; bi counts the bytes
		// actually used.
		final byte[] bytes = new byte[length];

		int bi = 0;
		for (int si = 0; si < length; si++){
			char ch = url.charAt(si);
			if (ch != '%'){
				bytes[bi++] = (byte)url.charAt(si);
				continue;
			}

			// si now points at the first hex digit; the si++ below and the loop increment step
			// past both digits. Example: "a%2Fb" gives the bytes 'a', 0x2F and 'b'.
			si++;
			int end = si + 2;
			try{
				bytes[bi++] =
					(byte)Integer.parseInt(url.substring(si, end), 16);
				si++;
			}
			catch (final Exception ex){
				byte[] eb = encodedBytes;
				int index = eb[46];
				int b = eb[51];
				throw new MalformedURLException(decodeString(index, b, eb[59]) + url);
			}
		}
		return new String(bytes, 0, bi, charset);
	}

	/**
	 * encode url string
	 *
	 * @param url
	 * @return encoded url string
	 * @exception UnsupportedEncodingException
	 */
	public final static String encode(String url, String charset)
		throws UnsupportedEncodingException
	{
		final byte[] bytes = url.getBytes(charset);

		int length = bytes.length;
		// Worst case is three chars per byte.
		final char[] chars = new char[length * 3];

		int bi = 0;
		for (int si = 0; si < length; si++){
			// Bytes above 127 are negative as Java bytes, so they always take the escape branch.
			if ((bytes[si] >= 97 && bytes[si] <= 122) ||
				(bytes[si] >= 65 && bytes[si] <= 90) ||
				(bytes[si] >= 48 && bytes[si] <= 57) ||
				decodeString(encodedBytes[16], -encodedBytes[25], -encodedBytes[13]).indexOf(bytes[si]) >= 0)
				chars[bi++] = (char)bytes[si];
			else{
				chars[bi++] = '%';
				// forDigit yields lowercase hex, so byte 0x2F becomes "%2f".
				chars[bi++] = Character.forDigit(bytes[si] >>> 4 & 0x0f, 16);
				chars[bi++] = Character.forDigit(bytes[si] & 0x0f, 16);
			}
		}
		return new String(chars, 0, bi);
	}
	/**
	 * Builds 31-paramVIndex bytes. The first is paramOffset+56, and each next one adds
	 * encodedBytes[paramCount+4], then the following entries, plus 4.
	 */
	private static String decodeString(int paramOffset, int paramCount, int paramVIndex)
	{
		byte[] codedChar = encodedBytes;

		int vIndex = paramCount + 4;
		int ptr = paramOffset + 56;
		int len = 31 - paramVIndex;
		byte data[] = new byte[len];

		int c;
		int pos;
		if(codedChar == null) {
			c = vIndex;
			pos = 0;
		}
		else {
			pos = 0;
			data[pos++] = (byte)ptr;
			if(pos == len)
				return new String(data, 0);
			c = codedChar[vIndex];
		}

		for(;;) {
			vIndex++;
			ptr = ptr + c + 4;
			data[pos++] = (byte)ptr;
			if(pos == len)
				break;
			c = codedChar[vIndex];
		}

		return new String(data, 0);
	}
}
