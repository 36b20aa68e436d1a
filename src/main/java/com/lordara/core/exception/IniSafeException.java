/*
 * Checked exception that records an int error code, an optional message and optional IniSafeData,
 * and renders them as a labelled report. Product name, short name and version are static and
 * shared by all instances. Version and sourceLabel start from values built at class load, and the
 * init methods may replace the product fields. expressErrorCode turns the int into prefix,
 * separator, padding and digits, toStringShort joins fixed text, product fields, that code and any
 * optional sections, and toString adds the Throwable message. Every piece of fixed text comes from
 * decodeString reading encodedData.
 */
package com.lordara.core.exception;

import com.lordara.core.data.IniSafeData;

import java.util.Set;

public class IniSafeException extends Exception {

	private static final long serialVersionUID = 2012047663814848244L;
	/**
	 * Differences that decodeString walks to build each char from the one before. Many call sites
	 * also derive their arguments from entries here, so editing one entry can change several
	 * outputs.
	 */
	private static final byte[] encodedData = {43, 49, 52, -55, -49, 14, -1, 10,
		70, -34, -27, -17, 21, 67, -24, 28, -57, -7, -3,
		7, -8, 20, -3, 3, 39, -34, 5, -17, 21, 57, -3, 7,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		2, 2, 2, 2, 2, 2, 2, 2,
		53, -32, -43, 2, 5, -1, 84, -43, -22, -12, 2, 20,
		-4, 4, 71, -24, 28, -84, 66, 63, 6, -2, 6, -1, 3, 4, 1, -2, 9, -1, 2, 5, -2, -2};
	/**
	 * Static but not final; formatData and toStringShort pass values derived from it to
	 * decodeString, so changing it changes that text.
	 */
	private static int seed = 113;

	private static String productName;
	private static String productShortName;
	/**
	 * Static initializers run in source order, so encodedData must stay declared above this field
	 * and the static block below, or decodeString would see a null array.
	 */
	private static String productVersion = decodeString(IniSafeException.encodedData[24] + 1,
			IniSafeException.encodedData[76] + 1, IniSafeException.encodedData[26]);


	private static String sourceLabel;
	static {
		sourceLabel = decodeString(IniSafeException.encodedData[24] + 1, 90, IniSafeException.encodedData[98]);
	}

	private int errorCode;
	private String errorMessage;
	private IniSafeData iniData;

	@SuppressWarnings("unused")
	private IniSafeException() {

	}

	public IniSafeException(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public IniSafeException(Exception ex, int errorCode) {
		super(ex);
		this.errorCode = errorCode;
	}

	public IniSafeException(Exception ex, int errorCode, IniSafeData data) {
		super(ex);
		this.errorCode = errorCode;
		iniData = data;
	}

	public IniSafeException(Exception ex, int errorCode, String errorMessage) {
		super(ex);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public IniSafeException(Exception ex, int errorCode, String errorMessage, IniSafeData data) {
		super(ex);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		iniData = data;
	}

	/**
	 * Only called when iniData is non-null. For each key, in the key set's iteration order,
	 * appends opening text, the key, a separator, the looked-up value and closing text. A null
	 * value is appended as null, and a non-String key fails the unchecked cast with
	 * ClassCastException when the loop reaches it.
	 */
	private String formatData() {
		StringBuffer sb = new StringBuffer();
		Set<String> keys = (Set<String>) iniData.getData().keySet();

		for (String key : keys) {
			sb.append(decodeString(IniSafeException.seed, 90,
					IniSafeException.encodedData[96] - 1));
			sb.append(key);
			sb.append(decodeString(IniSafeException.seed + 2,
					(IniSafeException.seed + 2) & 0x1df,
					IniSafeException.encodedData[96]));
			sb.append(iniData.getData().get(key));
			sb.append(decodeString(IniSafeException.encodedData[96] - 1,
					IniSafeException.encodedData[6],
					IniSafeException.encodedData[6] + 1));
		}

		return sb.toString();
	}

	/**
	 * Builds length + 1 chars. The first is baseline + 10, and each next one is the previous minus
	 * encodedData[offset + 5], then minus [offset + 6] and so on, plus 2 each step. For length 2
	 * that is baseline + 10, then that minus encodedData[offset + 5] plus 2, then that minus
	 * encodedData[offset + 6] plus 2.
	 */
	private static String decodeString(int baseline, int offset, int length) {
		byte[] tmp = encodedData;
		int nOffset = offset + 4;
		int nIdx = length + 1;
		int nValue = baseline + 10;
		// A length of -1 gives an empty array, so the first write below throws
		// ArrayIndexOutOfBoundsException; lower values throw NegativeArraySizeException here.
		byte[] bszDecoded = new byte[nIdx];
		int nSeed;

		if (tmp == null) {
			nValue = nValue - nOffset + 2;
			nSeed = 0;
		} else {
			nSeed = 0;
		}

		while (true) {
			nOffset++;
			bszDecoded[nSeed] = (byte) nValue;
			if (++nSeed == nIdx) {
				return new String(bszDecoded, 0);
			}
			nValue = nValue - tmp[nOffset] + 2;
		}
	}

	public static String expressErrorCode(int errorCode) {
		String prefix = decodeString(
				IniSafeException.encodedData[89],
				IniSafeException.encodedData[89] & 0x59,
				IniSafeException.encodedData[32]);

		// Prefix priority is productShortName, then the first three chars of productName, then the
		// decoded default. A productName under three chars makes substring throw
		// StringIndexOutOfBoundsException.
		if (IniSafeException.productShortName == null) {
			if (productName != null) {
				prefix = productName.substring(0, 3);
			}
		} else {
			prefix = IniSafeException.productShortName;
		}

		// Adds one decoded piece per digit short of five. 42 has length 2 and gets three pieces,
		// 123456 gets none, and -7 counts its sign, so it has length 2 and gets three pieces.
		int length = String.valueOf(errorCode).length();
		String postfix = "";

		for (int i = 0; i < 5 - length; i++) {
			postfix = postfix
			+ decodeString(IniSafeException.encodedData[24] - 1,
					IniSafeException.encodedData[6],
					IniSafeException.encodedData[6] + 1);
		}

		return prefix
		+ decodeString(IniSafeException.encodedData[76] + 1, IniSafeException.encodedData[76] + 1 - 2,
				IniSafeException.encodedData[96] - 1) + postfix + errorCode;
	}

	public static String getProductName() {
		return productName;
	}

	public static String getProductShortName() {
		return productShortName;
	}

	public static String getProductVersion() {
		return productVersion;
	}

	/**
	 * The product fields are read each time a report is built, so a change here also affects
	 * exceptions created earlier. Nothing synchronizes these writes.
	 */
	public static void initProductName(String product) {
		IniSafeException.productName = product;
	}

	public static void initProductShortName(String sname) {
		IniSafeException.productShortName = sname;
	}

	public static void initProductVersion(String version) {

		IniSafeException.productVersion = version;
	}

	public String expressErrorCode() {
		return expressErrorCode(errorCode);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(toStringShort());
		sb.append(super.getMessage());

		return sb.toString();
	}

	/**
	 * Sections follow a fixed order: product name and version, the expressed code, then source
	 * label, data and error message when present. A null productName or productVersion is appended
	 * as null.
	 */
	public String toStringShort() {
		StringBuffer sb = new StringBuffer();
		sb.append(decodeString(25,
				IniSafeException.encodedData[6], IniSafeException.encodedData[6] + 1));
		sb.append(IniSafeException.productName);
		sb.append(decodeString(-IniSafeException.encodedData[78], 82, IniSafeException.encodedData[96]));
		sb.append(IniSafeException.productVersion);
		sb.append(decodeString(-IniSafeException.encodedData[78], -IniSafeException.encodedData[78] >>> 1,
				IniSafeException.encodedData[96]));
		sb.append(expressErrorCode());
		sb.append(decodeString(IniSafeException.encodedData[76] - 1,
				IniSafeException.encodedData[76], IniSafeException.encodedData[96]));
		sb.append(decodeString(IniSafeException.encodedData[96] - 1,
				IniSafeException.encodedData[6], IniSafeException.encodedData[6] + 1));

		if (IniSafeException.sourceLabel != null) {
			sb.append(decodeString(IniSafeException.seed >>> 1, IniSafeException.encodedData[6], -IniSafeException.encodedData[79]));
			sb.append(IniSafeException.sourceLabel);
			sb.append(decodeString(IniSafeException.encodedData[96] - 1,
					IniSafeException.encodedData[6], IniSafeException.encodedData[6] + 1));
		}

		// The opening and closing calls use identical arguments, so the formatted data is wrapped
		// in the same text on both sides.
		if (iniData != null) {
			sb.append(decodeString(IniSafeException.encodedData[2] - 1,
					-IniSafeException.encodedData[10], IniSafeException.encodedData[24]));
			sb.append(decodeString(IniSafeException.encodedData[70] + 1,
					-IniSafeException.encodedData[79], -IniSafeException.encodedData[79] + 1));
			sb.append(formatData());
			sb.append(decodeString(IniSafeException.encodedData[2] - 1,
					-IniSafeException.encodedData[10], IniSafeException.encodedData[24]));
		}

		if (errorMessage != null) {
			sb.append(decodeString(25,
					IniSafeException.encodedData[88], IniSafeException.encodedData[88] >>> 2));
			sb.append(errorMessage);
			sb.append(decodeString(IniSafeException.encodedData[96] - 1,
					IniSafeException.encodedData[6], IniSafeException.encodedData[6] + 1));
		}

		return sb.toString();
	}
}
