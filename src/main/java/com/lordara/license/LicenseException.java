/*
 * Exception that carries an integer license error code, with a message built from a table of text
 * per code. The codes 21 to 29 come from incrementing lastCode in declaration order. The static
 * block then fills messages, indexed directly by code, with strings rebuilt from stringTable by
 * decodeString. Both constructors put the code and its table text at the front of the message.
 */
package com.lordara.license;

public class LicenseException extends Exception {
	private static final long serialVersionUID = -7531133894289209943L;

	/**
	 * Packed text for every message; decodeString starts reading at start + 4, so entries 0 to 3
	 * are never read as text.
	 */
	private final static short[] stringTable = {75,//0
	-3,
	-81,
	117,
	-2618,//4
	3062,
	1110,
	-14270,
	13010,//8
	4430,
	1506,
	-13066,
	15834,//12
	1474,
	3234,
	3157,
	-1841,//16
	-13038,
	16306,
	4054,
	2142,
	-2702,
	-12450,
	16532,
	2131,
	5547,
	1442,
	1462,
	-2618,
	3062,
	1110,
	-14270,
	15817,
	398,
	2731,
	-13066,
	16062,
	-2506,
	11830,
	2026,
	-5554,
	-13038,
	19474,
	1726,
	2674,
	-3058,
	2257,
	5547,
	1442,
	-2618,
	3062,
	1110,
	-14270,
	15817,
	398,
	3123,
	-13458,
	12786,
	1090,
	9994,
	-17990,
	15810,
	-1710,
	4818,
	-13038,
	16538,
	6185,
	1487,
	1442,
	-2618,
	3062,
	1110,
	-14270,
	15817,
	398,
	3123,
	-13458,
	12786,
	1090,
	9994,
	-17990,
	12198,
	6482,
	-2646,
	11382,
	-20066,
	16538,
	6185,
	1487,
	1442,
	-2618,
	3062,
	1110,
	-14270,
	15817,
	398,
	3123,
	-13458,
	12310,
	12166,
	-606,
	-17990,
	15821,
	8147,
	-5050,
	-13038,
	16538,
	6185,
	1487,
	1442,
	1531,
	1445,
	1479,
	1451,
	1478,
	1481,
	1472,
	1453,
	1485,
	1471,
	1538,
	1401,
	1457,
	1470,
	1473,
	1467,
	-2618,
	3062,
	1110,
	-14270,
	13010,
	4430,
	1478,
	-13038,
	15722,
	1670,
	-2030,
	4438,
	-12450,
	16532,
	2131,
	5547,
	1442,
	-1710,
	4846,
	-13066,
	15834,
	1586,
	3122,
	3157,
	-1841,
	-13038,
	16306,
	4054,
	2142,
	-2702,
	-12450,
	16532,
	2131,
	5547,
	1442,
	4763,
	3165,
	-17990,
	20066,
	-2618,
	3062,
	1110,
	-14270,
	13010,
	4430,
	1461,
	6779,
	1442};
	private static int seed=150;
	
	/**
	 * Each constant below pre-increments this, so UNKNOWN_ERROR is 21 and INVALID_LICENSEFILE is
	 * 29; inserting a constant shifts every later code.
	 */
	private static int lastCode = 20;
	
	/**
	 * 알 수 없는 오류
	 */
	public final static int UNKNOWN_ERROR = ++lastCode;

	/**
	 * 존재하지 않는 라이센스 파일
	 */
	public final static int NOT_EXIST_FILE = ++lastCode;

	/**
	 * 유효하지 않은 서명
	 */
	public final static int INVALID_SIGN = ++lastCode;

	/**
	 * 허가되지 않은 호스트
	 */
	public final static int NOT_GRATED_HOST = ++lastCode;

	/**
	 * 만료 된 라이센스
	 */
	public final static int NOT_VALID_DATE = ++lastCode;

	/**
	 * 접근이 제한된 라이센스
	 */
	public final static int NOT_GRANTED_ACCESS = ++lastCode;

	/**
	 * 유효하지 않은 jar 서명
	 */
	public final static int INVALID_JAR_SIGN = ++lastCode;

	/**
	 * 유효하지 않은 제품
	 */
	public final static int INVALID_PRODUCT = ++lastCode;

	/**
	 * 잘못된 타입의 라이센스 파일
	 */
	public final static int INVALID_LICENSEFILE = ++lastCode;

	/** Error Code */
	private int errorCode = 0;

	/** error code에 따른 String Message Map */
	private static String[] messages = null;

	static{
		// Sized by the largest code so messages[code] works directly, leaving slots 0 to 20 null;
		// this block must follow the constants because static initializers run in textual order.
		messages = new String[INVALID_LICENSEFILE + 1];
		messages[UNKNOWN_ERROR] = decodeString(107, 15, 53);
		messages[NOT_EXIST_FILE] = decodeString(122, 17, -18596);
		messages[INVALID_SIGN] = decodeString(0, 23, -18596);
		messages[NOT_GRATED_HOST] = decodeString(65, 21, -18596);
		messages[NOT_VALID_DATE] = decodeString(24, 21, -18596);
		messages[NOT_GRANTED_ACCESS] = decodeString(86, 20, -18596);
		// With seed 150, seed & 0x7b is 18, so this message has 19 characters.
		messages[INVALID_JAR_SIGN] = decodeString(139, seed & 0x7b, -14340);
		// 150 & 0x7d is 20, and 20 | 0xffffb748 is -18596, the same data offset as the messages
		// above.
		int mask = seed & 0x7d;
		messages[INVALID_PRODUCT] = decodeString(45, mask, mask | 0xffffb748);
		messages[INVALID_LICENSEFILE] = decodeString(157, 13, -14472);
	}

	/**
	 * Exception을 생성한다.
	 * 
	 * @param code Exception Code
	 */
	public LicenseException(int code) {
		// code indexes messages directly, so it must lie within 0 to 29; the text is a decoded
		// separator, the code, another separator, then the table text.
		super(decodeString(86, 0, 59) + code + decodeString(106, 1, 61) + messages[code]);
		errorCode = code;
	}

	/**
	 * Exception을 생성한다.
	 * 
	 * @param code Exception Code
	 * @param msg Exception Message
	 */
	public LicenseException(int code, String msg) {
		// Same prefix as the one-argument form, with msg appended between two more decoded single
		// characters.
		super(decodeString(86, 0, 59) +  code + decodeString(106, 1, 61) + messages[code]
				+ decodeString(23, 1, 0) + msg + decodeString(65, 0, 9));
		errorCode = code;
	}

	// 인코딩된 문자열 테이블에서 문자열을 복원한다.
	private static String decodeString(int start, int countAdd, int dataAdd){
		short[] tb = stringTable;
		int index = start + 4;
		char[] buf = new char[countAdd + 1];
		int last = buf.length - 1;
		int value = dataAdd + 32;
		if (tb == null) {
			value = index - value + 1470;
			index++;
		}
		for (int t = 0;; t++) {
			buf[t] = (char) value;
			if (t == last) break;
			value += 1470 - tb[index++];
		}
		
		return new String(buf);
	}

	/**
	 * 에러 코드를 반환한다.
	 * 
	 * @return 에러 코드
	 */
	public int getErrorCode() {
		return errorCode;
	}

}
