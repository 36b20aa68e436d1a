/*
 * Percent-decodes and encodes URL text through a named charset. decode(String) supplies a default
 * charset name from decodeText and defers to decode(String, String), which collects raw bytes
 * before building the string; encode goes the other way and escapes every byte outside a fixed
 * set.
 */
package com.lordara.core.util;

import com.lordara.core.INISAFECore;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

public class UrlUtil {
	private UrlUtil() {

	}

	private final static byte[] encodedTable = new byte[] {104, 101, 102, 42, 33, 4, -25, 7, -7, -9, -72, 49, -7, -13, -45, 65, 5, -15, 8, -15, 1, 1,
		-11, -49, -30, -21, -5, 12, -17, -11, 2, 15, -30, 5, -15, 55, -59, -3, -12, 89, -88, 12, 6, -8, -38, 27, 17, 15, -15,
		1, -69, 0, -21, 64, -3, -6, 8, -15, -3, 9, -86, 81, -11, -17, 17, -25, 4, -1, -15, -3, 6, -11, -4, -7, 0, 34, -50};
	private static int seed = 243;

	/**
	 * Produces 31-key bytes: the first is 73-length, and each next adds the table entry at the
	 * following index, starting at base+5, plus 4.
	 */
	private static String decodeText(int key, int base, int length) {
		int _index = base+4;
		byte[] _encodedText = encodedTable;
		int _base = 73-length;
		int _length = 31-key;
		byte[] _result = new byte[_length];
		int _last = _length-1;
		int _pos = 0;
		if(_encodedText == null){
			_base += _last;
			_base += 4;
		}
		while(true){
			_index++;
			_result[_pos]=(byte)_base;
			if(_pos == _last){
				break;
			}
			_pos++;
			_base += _encodedText[_index];
			_base += 4;
		}
			return new String(_result, 0);
	}
	/**
	 * String으로 표현된 URL을 decode한다.
	 * @throws MalformedURLException
	 */
	public final static String decode(final String encodedURL) throws MalformedURLException {
		try {
			return decode(encodedURL, UrlUtil.decodeText(-encodedTable[6],((seed&0x14F)), encodedTable[46]));
		} catch (UnsupportedEncodingException e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeText(encodedTable[51], encodedTable[51] | 0x25, encodedTable[51]));
			// An unsupported default charset surfaces as MalformedURLException after an ERROR log.
			throw new MalformedURLException(decodeText(encodedTable[51], encodedTable[51] | 0x25, encodedTable[51]));
		} 
	}
	
	/**
	 * String으로 인코딩된 URL을 input으로 받아서, 인코딩된 방식에 맞추어
	 * decode된 String을 return한다.
	 * 
	 * @param encodedURL URL이 인코딩된 String
	 * @param encodingCharSet String의 원래 인코딩 방식 ex, "euc-kr"
	 * @return decode된 String 
	 * @throws MalformedURLException malformed 에러 발생시
	 * @throws UnsupportedEncodingException	지원하지 않는 인코딩 방식을 이용한 경우
	 */
	public final static String decode(final String encodedURL, String encodingCharSet) throws MalformedURLException,
		UnsupportedEncodingException {
		int len = encodedURL.length();
		// Each input character yields at most one byte, so the input length bounds the buffer and
		// index counts the bytes used.
		byte[] buf = new byte[len];

		int index = 0;
		// Characters other than '%', '+' included, are stored as their low 8 bits; a '%' consumes
		// the two following characters.
		for (int i = 0; i < len; i++) {
			if (encodedURL.charAt(i) == '%') {
				i++;
				try {
					// Fewer than two characters after '%' or non-hex digits throw, and are logged
					// and rethrown as MalformedURLException.
					buf[index++] = (byte) Integer.parseInt(encodedURL.substring(i, i + 2), 16);
				} catch (Exception e) {
					INISAFECore.CoreLogger(INISAFECore.ERROR, decodeText(encodedTable[59], encodedTable[67], encodedTable[51])+encodedURL);
					throw new MalformedURLException(decodeText(encodedTable[59], encodedTable[67], encodedTable[51])+encodedURL);
				}
				i++;
			} else
				buf[index++] = (byte) encodedURL.charAt(i);
		}
		return new String(buf, 0, index, encodingCharSet);
	}

	public final static String encode(final String s, String enc) throws UnsupportedEncodingException {
		byte[] buf = s.getBytes(enc);
		int len = buf.length;
		// Every byte expands to at most three characters.
		char[] buf2 = new char[len * 3];

		int index = 0;
		// Non-ASCII bytes are negative, so they never match the kept set and are always escaped.
		for (int i = 0; i < len; i++)
			if ((buf[i] >= 'a' && buf[i] <= 'z') || (buf[i] >= 'A' && buf[i] <= 'Z') || (buf[i] >= '0' && buf[i] <= '9') || UrlUtil.decodeText(-encodedTable[13],20,encodedTable[27]).indexOf(buf[i]) >= 0) {
				buf2[index++] = (char) (buf[i]);
			} else {
				buf2[index++] = '%';
				// The mask keeps only the high nibble of the sign-extended byte, and forDigit
				// gives lowercase: byte -30 (0xE2) becomes "%e2".
				buf2[index++] = Character.forDigit((buf[i] >>> 4) & 0xf, 16);
				buf2[index++] = Character.forDigit((buf[i]) & 0xf, 16);
			}

		return new String(buf2, 0, index);
	}
}
