/*
 * Converts a string between character encodings by encoding its characters to bytes with one
 * charset and decoding those bytes with another. The charset names and the error-message prefixes
 * are rebuilt at run time by decodeString from encodedShorts and seed. Each conversion returns
 * null input unchanged. On any exception it prints a message and a stack trace to standard error
 * and returns the input.
 */
package com.lordara.inibase.misc;

import java.io.UnsupportedEncodingException;

public class NLSUtil {
	
	/**
	 * After the first character, decodeString subtracts each entry read here from the previous
	 * character code and adds 994, so an entry of 994 repeats a character and 993 raises it by
	 * one.
	 */
	private static final short[] encodedShorts = { 
		100, -92, 26, 45, 987, 996, 1012, 986, 1010, 1008, 
		993, 1000, 993, 4522, -3266, -374, 3198, -17090, 18407, 3433, 
		-18858, 20542, -4459, -13101, 15498, -1018, 7693, -18197, 15922, 4550, 
		4046, -20542, 18406, -223, -4297, 5813, 5071, 966, -18792, 4522, 
		-3266, -374, 3198, -17090, 18407, 3433, -18858, 20542, -4459, -13101, 
		15922, 4550, 4046, -20542, 18406, -223, -4297, 5813, 5071, 966, 
		-18792, 999, 1010, 993, 996, 993, 995, 1008, 1008, 994, 
		997, 990, 956, 1040, 995, 984
	};
	
	/**
	 * This field is not final, and several call sites build decodeString arguments from it (54 &
	 * 0x5d = 20, 54 | 8 = 62), so changing it changes the charset names and messages that are
	 * produced.
	 */
	private static int seed = 54;
	
	/**
	 * Builds j + 3 characters, starting at code i + 56 and reading the table from index k + 4. j
	 * must be at least -2, and the last index read, k + j + 5, must be below the table length, or
	 * an array exception is thrown.
	 */
	private static String decodeString(int i, int j, int k) {
		int current = i + 56;
		int length = j + 3;
		short table[] = encodedShorts;
		int index = k + 4;
		char chars[] = new char[length];
		int last = length - 1;
		int pos = 0;
		if(table == null) {
			index++;
			current = (current - last) + 994;
			pos = 0;
		}
		do {
			chars[pos] = (char) current;
			if(pos == last)
				return new String(chars);
			current = (current - table[index]) + 994;
			index++;
			pos++;
		} while(true);
	}
	
	public static final String AMERICA = "8859_1";
	public static final String CHINA = "GB2312";
	public static final String JAPAN = "JIS";
	public static final String KOREA = "KSC5601";
	public static final String TAIWAN = "BIG5";
	public static final String UTF8 = "UTF8";
	
	public static String toKSC(String s) {
		if(s == null)
			return s;
		try {
			// toUnicode uses the same two decoded charset names in the opposite order.
			return new String(s.getBytes(decodeString(0, 3, 65)), decodeString(19, 4, 3));
		} catch(UnsupportedEncodingException unsupportedencodingexception) {
			// This branch is reached when the JVM does not support a decoded charset name.
			System.err.println(decodeString(-18004, 24, 9) + unsupportedencodingexception);
			unsupportedencodingexception.printStackTrace();
			return s;
		} catch(Exception exception) {
			System.err.println(decodeString(-18004, seed & 0x5d, 35) + exception);
			exception.printStackTrace();
		}
		return s;
	}
	
	public static String toUTF(String s) {
		if(s == null)
			return s;
		try {
			// getBytes() without an argument uses the platform default charset, so the result
			// depends on the JVM's default encoding.
			return new String(s.getBytes(), decodeString(29, 1, seed | 8));
		} catch(UnsupportedEncodingException unsupportedencodingexception) {
			System.err.println(decodeString(-18004, 24, 9) + unsupportedencodingexception);
			unsupportedencodingexception.printStackTrace();
			return s;
		} catch(Exception exception) {
			System.err.println(decodeString(-18004, seed & 0x5d, 35) + exception);
			exception.printStackTrace();
		}
		return s;
	}
	
	public static String toUTF(String s, String charsetName) {
		if(s == null || charsetName == null)
			return s;
		try {
			// An unsupported charsetName ends in the UnsupportedEncodingException branch, which
			// returns s.
			return new String(s.getBytes(charsetName), decodeString(29, 1, seed | 8));
		} catch(UnsupportedEncodingException unsupportedencodingexception) {
			System.err.println(decodeString(-18004, 24, 9) + unsupportedencodingexception);
			unsupportedencodingexception.printStackTrace();
			return s;
		} catch(Exception exception) {
			System.err.println(decodeString(-18004, seed & 0x5d, 35) + exception);
			exception.printStackTrace();
		}
		return s;
	}
	
	public static String toUnicode(String s) {
		if(s == null)
			return s;
		try {
			return new String(s.getBytes(decodeString(19, 4, 3)), decodeString(0, 3, 65));
		} catch(UnsupportedEncodingException unsupportedencodingexception) {
			System.err.println(decodeString(-18004, 24, 9) + unsupportedencodingexception);
			unsupportedencodingexception.printStackTrace();
			return s;
		} catch(Exception exception) {
			System.err.println(decodeString(-18004, seed & 0x5d, 35) + exception);
			exception.printStackTrace();
		}
		return s;
	}
}
