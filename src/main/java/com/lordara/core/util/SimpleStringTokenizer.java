/*
 * Splits a source string on a multi-character delimiter that must match as a whole substring, not
 * as a set of single characters. A cursor field moves forward as nextToken is called, and
 * hasMoreTokens checks the text past that cursor. countToken and hasTokenth always scan from the
 * start of the string and leave the cursor alone. Adjacent delimiters yield an empty token "", and
 * error messages come from decodeString over the static short table.
 */
package com.lordara.core.util;

import com.lordara.core.INISAFECore;

public class SimpleStringTokenizer {

	private static final short[] encodedData = {20, 121, -4, -9, -1164, -1170, -1183, -1170, -1260, -1097, -1170, -1177, -1260, -1097, -1185, -1246, -1110, -1163, -1170, -1183, -1186, -1175, -1169, -1183, -1168, -1183, -1171, -1195, -17312, 260, 13524, -1164, -1176, -1173, -1170, -1197, -1105, -1173, -1188, -1177, -1163, -1179, -1218, -1141, -1167, -1180, -1171, -1250, -1162, -1178, -1176, -1172, -1180, -1171, -1179, -1176, -1176, -1178, -1175, -1175, -1178, -1169, -1195, -1164, -1176, -1176, -1176, -1173, -1173, -1194, -1176, -1155, -1176, -1177, -1196, -16108, -4732, 17312, -1163, -1177, -1175, -1173, -1171, -1181, -1173, -1179, -1192, -1159, -1181, -1169, -1183, -1167, -1183, -1170, -1177, -1183, -1167, -1183, -1177, -1175, -1172, -1181, -1173, -1180, -1173, -1178};
	private static int seed = 22;

	// 인코딩된 문자열을 복원한다. 각 문자는 이전 문자에 배열 값과 고정값을 더해 구한다.
	private static String decodeString(int offset, int length, int add) {
		// The result has offset*17+1 chars. The first char is 99 - length*3, and each later char
		// adds the next table entry plus 1176 to the previous char, reading from index 21 -
		// add*17.
		int size = offset * 17 + 1;
		short[] data = encodedData;
		int BASE_VALUE = 99 - length * 3;
		int STARTING_SHIFT = 21 - add * 17;
		int ARRAY_SIZE = 1176;
		char[] chars = new char[size];
		int last = size - 1;
		int j = 0;
		if (data == null) {
			STARTING_SHIFT++;
			BASE_VALUE = last + BASE_VALUE + ARRAY_SIZE;
		}
		int i = STARTING_SHIFT;
		int c = BASE_VALUE;
		while (true) {
			chars[j] = (char)c;
			if (j == last) {
				return new String(chars);
			}
			j++;
			c = c + data[i++] + ARRAY_SIZE;
		}
	}

	private String delimiter = null;
	private int delimiterLength = 0;
	private String source = null;
	private int sourceLength = 0;
	/**
	 * Index in source where the next token starts; it only grows and stops at sourceLength.
	 */
	private int position = 0;
	private boolean finished = false;

	/**
	 * Both lengths are cached here, so a null source or delimiter throws NullPointerException at
	 * once.
	 */
	public SimpleStringTokenizer(String source, String delimiter) {
		this.source = source;
		sourceLength = source.length();
		this.delimiter = delimiter;
		delimiterLength = delimiter.length();
	}

	/**
	 * Builds a tokenizer from two decoded strings and walks every token, discarding each one.
	 */
	public static void main(String[] args) throws Exception {
		String source = decodeString(seed >>> 2, seed - 5, 0);
		String delimiter = decodeString(0, 21, 1);
		SimpleStringTokenizer sst = new SimpleStringTokenizer(source, delimiter);
		while (sst.hasMoreTokensX()) {
			sst.nextToken();
		}
	}

	/**
	 * Counts delimiter occurrences, not tokens, and each search restarts after the previous match
	 * so matches never overlap; for "a,,b" with "," the result is 2.
	 */
	public int countToken() {
		int startPos = 0;
		int count = 0;
		int position = -1;
		int delimiterLen = delimiter.length();
		while (true) {
			position = source.indexOf(delimiter, startPos);
			if (position == -1) {
				break;
			}
			count++;
			startPos = position + delimiterLen;
		}
		return count;
	}

	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	/**
	 * True while a delimiter lies at or after the cursor, or text remains before the end. Once the
	 * last delimiter is consumed at the very end, as in "a," after "a" is returned, it gives
	 * false, so no trailing empty token is reported.
	 */
	public boolean hasMoreTokens() {
		int position = source.indexOf(delimiter, this.position);
		if (position >= 0) {
			return true;
		} else {
			if (this.position < sourceLength) {
				return true;
			} else {
				return false;
			}
		}
	}

	public boolean hasMoreTokensX() {
		int position = source.indexOf(delimiter, this.position);
		if (position >= 0) {
			return true;
		} else {
			if (this.position < sourceLength) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 해당 순번의 토큰을 얻는다. countToken 함수와 같이 사용하여야만 안정성을 보장할 수 있다. countToken 함수로 토큰의 수를 체크하여
	 * 자신이 처리하고자 하는 토큰갯수와 일치하는지 확인이 필요하다.
	 * 
	 * @param tokenOrder
	 * @return
	 * @throws Exception
	 */
	public String hasTokenth(int tokenOrder) throws Exception {
		// Skips tokenOrder delimiters from the start, so order 0 is the first token. For "a,b,c"
		// with "," and order 2, startPos becomes 4 and "c" is returned; order 3 logs and throws.
		int startPos = 0;
		for (int i = 0; i < tokenOrder; i++) {
			int position = source.indexOf(delimiter, startPos);
			if (position == -1) {
				INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(1, 0, 1));
				throw new Exception(decodeString(1, 0, 1));
			} else {
				startPos = position + delimiterLength;
			}
		}
		int position = source.indexOf(delimiter, startPos);
		if (position == -1) {
			return source.substring(startPos, sourceLength);
		} else {
			if (position == startPos) { // 토큰의 길이가 0 글자인 경우
				return "";
			} else {
				return source.substring(startPos, position);
			}
		}
	}

	/**
	 * 해당 순번의 토큰을 얻는다. countToken 함수와 같이 사용하여야만 안정성을 보장할 수 있다. countToken 함수로 토큰의 수를 체크하여
	 * 자신이 처리하고자 하는 토큰갯수와 일치하는지 확인이 필요하다.
	 * 
	 * @param tokenOrder
	 * @param newDelimiter
	 * @return
	 * @throws Exception
	 */
	public String hasTokenth(int tokenOrder, String newDelimiter) throws Exception {
		// Same walk with a caller-given delimiter; the stored delimiter and the cursor are
		// untouched.
		int newDelimiterLength = newDelimiter.length();
		int startPos = 0;
		for (int i = 0; i < tokenOrder; i++) {
			int position = source.indexOf(newDelimiter, startPos);
			if (position == -1) {
				INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(1, 0, 1));
				throw new Exception(decodeString(1, 0, 1));
			} else {
				startPos = position + newDelimiterLength;
			}
		}
		int position = source.indexOf(newDelimiter, startPos);
		if (position == -1) {
			return source.substring(startPos, sourceLength);
		} else {
			if (position == startPos) { // 토큰의 길이가 0 글자인 경우
				return "";
			} else {
				return source.substring(startPos, position);
			}
		}
	}

	public String nextToken() {
		
		// For "a,,b", successive calls return "a" (cursor 2), then "" (cursor 3), then "b" (cursor
		// 4). A call past the end returns "" because the substring runs from sourceLength to
		// sourceLength.
		int position = source.indexOf(delimiter, this.position);
		String token;
		if (this.position == position) {
			this.position += delimiterLength;
			return new String("");
		} else if (position == -1) {
			token = source.substring(this.position, sourceLength);
			this.position = sourceLength;
			return token;
		} else {
			token = source.substring(this.position, position);
			this.position = position + delimiterLength;
			return token;
		}
	}

	/**
	 * The delimiter applies to this call only, but the cursor is shared with nextToken(), so
	 * callers can switch delimiters partway through the string.
	 */
	public String nextToken(String newDelim) {
		int newDelimLen = newDelim.length();
		int position = source.indexOf(newDelim, this.position);
		String token;
		if (this.position == position) {
			this.position += newDelimLen;
			return new String("");
		} else if (position == -1) {
			token = source.substring(this.position, sourceLength);
			this.position = sourceLength;
			return token;
		} else {
			token = source.substring(this.position, position);
			this.position = position + newDelimLen;
			return token;
		}
	}
}
