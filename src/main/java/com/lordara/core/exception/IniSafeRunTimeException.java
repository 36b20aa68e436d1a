/*
 * Unchecked exception holding an int error code, an optional message and optional IniSafeData,
 * rendered as a labelled report without callers having to declare it. Product name, short name and
 * version are static and shared by every instance, and version and sourceLabel are built from
 * encodedData at class load. expressErrorCode formats the code with a prefix and padding,
 * toStringShort joins fixed text, product fields, that code and the optional sections, and
 * toString appends the Throwable message. Its decodeString uses its three arguments differently
 * from IniSafeException's, so call sites cannot be copied between the two classes.
 */
package com.lordara.core.exception;

import com.lordara.core.data.IniSafeData;

import java.util.Set;

public class IniSafeRunTimeException extends RuntimeException {
	private static final long serialVersionUID = -856623834180581566L;
	/**
	 * Deltas that decodeString adds to each char to get the next. Call sites also take argument
	 * values from entries here, so changing one entry can alter several pieces of text.
	 */
	private static final byte[] encodedData = {88, -108, 46, 107, 49, -14, 1, -10,
		-70, 34, 27, 17, -21, -67, 24, -28, 57, 7, 3,
		-7, 8, -20, 3, -3, -39, 34, -5, 17, -21, -57, 3, -7,
		-2, -2, -2, -2, -2, -2, -2, -2, -2, -2,
		-2, -2, -2, -2, -2, -2, -2, -2, -2, -2,
		-2, -2, -2, -2, -2, -2, -2, -2, -2, -2,
		-2, -2, -2, -2, -2, -2, -2, -2,
		-53, 32, 43, -2, -5, 1, -84, 43, 22, 12, -2, -20,
		4, -4, -71, 24, -28, 84, -66, -63, -6, 2, -6, 1, -3, -4, -1, 2, -9, 1, -2, -5, 2, 2};

	private static String productName;
	private static String productShortName;
	/**
	 * Runs during class initialization in source order, so encodedData has to stay declared above
	 * this field and the static block. initProductVersion may replace this value later.
	 */
	private static String productVersion = IniSafeRunTimeException.decodeString(
			-IniSafeRunTimeException.encodedData[26], 86, 40);

	private static String sourceLabel;
	static {
		sourceLabel = IniSafeRunTimeException.decodeString(-IniSafeRunTimeException.encodedData[98],
				-IniSafeRunTimeException.encodedData[98] | 0x52, 40);
	}

	private int errorCode;
	private String errorMessage;
	/**
	 * Null unless passed to a data constructor; toStringShort shows the data section only when it
	 * is set.
	 */
	private IniSafeData iniData;

	private IniSafeRunTimeException() {/* does nothing. */
	}

	/**
	 * Sets no cause and no Throwable message, so toString ends with the text null.
	 */
	public IniSafeRunTimeException(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public IniSafeRunTimeException(Exception ex, int errorCode) {
		super(ex);
		this.errorCode = errorCode;
	}

	public IniSafeRunTimeException(Exception ex, int errorCode, IniSafeData data) {
		super(ex);
		this.errorCode = errorCode;
		iniData = data;
	}

	public IniSafeRunTimeException(Exception ex, int errorCode, String errorMessage) {
		super(ex);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public IniSafeRunTimeException(Exception ex, int errorCode, String errorMessage, IniSafeData data) {
		super(ex);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		iniData = data;
	}

	/**
	 * Called only under the iniData null check. Emits opening text, key, separator, value and
	 * closing text for each key in the key set's order. A null value is appended as null, and a
	 * non-String key throws ClassCastException from the unchecked cast.
	 */
	private String formatData() {
		StringBuffer sb = new StringBuffer();
		Set<String> keys = (Set<String>) iniData.getData().keySet();

		for (String key : keys) {
			sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[6] - 1,
					IniSafeRunTimeException.encodedData[6] - 1 | 0x5b,
					113));
			sb.append(key);
			sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[6],
					IniSafeRunTimeException.encodedData[87],
					115));
			sb.append(iniData.getData().get(key));
			sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[6] - 1, IniSafeRunTimeException.encodedData[6] - 1,
					IniSafeRunTimeException.encodedData[6] - 1));
		}

		return sb.toString();
	}

	/**
	 * Here baseline sets the count and length sets the start. The result has baseline + 1 chars;
	 * the first is length + 10, and each next one is the previous plus encodedData[offset + 4],
	 * then [offset + 5] and so on, plus 2 each step. For baseline 2 that is length + 10, then that
	 * plus encodedData[offset + 4] plus 2, then that plus encodedData[offset + 5] plus 2.
	 */
	private static String decodeString(int baseline, int offset, int length) {
		byte[] tmp = IniSafeRunTimeException.encodedData;
		int nOffset = offset + 4;
		int nIdx = baseline + 1;
		int nLen = length + 10;
		// A baseline of -1 gives an empty array, so the write below throws
		// ArrayIndexOutOfBoundsException; lower values throw NegativeArraySizeException here.
		byte[] bszDecoded = new byte[nIdx];
		int nValue = nIdx;
		int nDelta;
		int nSeed;

		if (tmp == null) {
			nDelta = nOffset;
			nSeed = 0;
		} else {
			nValue = nLen;
			bszDecoded[0] = (byte) nValue;
			nSeed = 1;
			// Baseline 0 ends here with one char and reads no table entry.
			if (nSeed == nIdx) {
				return new String(bszDecoded, 0);
			}
			nDelta = tmp[nOffset];
		}

		while (true) {
			nOffset++;
			nValue = nValue + nDelta + 2;
			bszDecoded[nSeed++] = (byte) nValue;
			// The next delta is fetched only after this count check, so baseline + 1 chars read
			// exactly baseline entries and never one past the last.
			if (nSeed == nIdx) {
				break;
			}
			nDelta = tmp[nOffset];
		}

		return new String(bszDecoded, 0);
	}

	public static String expressErrorCode(int errorCode) {
		String prefix = IniSafeRunTimeException.decodeString(
				IniSafeRunTimeException.encodedData[91], IniSafeRunTimeException.encodedData[91] | 0x18,
				-IniSafeRunTimeException.encodedData[89]);

		// Prefix priority is productShortName, then the first three chars of productName, then the
		// decoded default. A productName shorter than three chars makes substring throw
		// StringIndexOutOfBoundsException.
		if (IniSafeRunTimeException.productShortName == null) {
			if (IniSafeRunTimeException.productName != null) {
				prefix = IniSafeRunTimeException.productName.substring(0, 3);
			}
		} else {
			prefix = IniSafeRunTimeException.productShortName;
		}

		// One decoded piece is added per digit short of five. 7 gets four pieces, 99999 gets none,
		// and -12 counts its sign as length 3, so it gets two pieces.
		int length = String.valueOf(errorCode).length();
		String postfix = "";

		for (int i = 0; i < 5 - length; i++) {
			postfix = postfix
			+ IniSafeRunTimeException.decodeString(
					IniSafeRunTimeException.encodedData[6] - 1,
					IniSafeRunTimeException.encodedData[6] - 1,
					IniSafeRunTimeException.encodedData[6] - 1 | 0x26);
		}

		return prefix
		+ IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[6] - 1, IniSafeRunTimeException.encodedData[87],
				IniSafeRunTimeException.encodedData[87] + 1) + postfix + errorCode;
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
	 * These statics are read whenever a report is built, so changing them alters the output of
	 * exceptions already created. Writes are not synchronized.
	 */
	public static void initProductName(String product) {
		productName = product;
	}

	public static void initProductShortName(String sname) {
		productShortName = sname;
	}

	public static void initProductVersion(String version) {

		productVersion = version;
	}

	public String expressErrorCode() {
		return IniSafeRunTimeException.expressErrorCode(errorCode);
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
	 * Sections come in a fixed order: product name and version, expressed code, then label, data
	 * and message when present. A null product field is appended as null.
	 */
	public String toStringShort() {
		StringBuffer sb = new StringBuffer();
		sb.append(IniSafeRunTimeException.decodeString(
				IniSafeRunTimeException.encodedData[6] - 1, IniSafeRunTimeException.encodedData[6] - 1,
				IniSafeRunTimeException.encodedData[6] - 1 | 0x19));
		sb.append(IniSafeRunTimeException.productName);
		sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[6],
				IniSafeRunTimeException.encodedData[6] | 0x52,
				IniSafeRunTimeException.encodedData[78]));
		sb.append(IniSafeRunTimeException.productVersion);
		sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[6],
				IniSafeRunTimeException.encodedData[79],
				IniSafeRunTimeException.encodedData[78]));
		sb.append(expressErrorCode());
		sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[6],
				IniSafeRunTimeException.encodedData[6] | 0x54,
				(IniSafeRunTimeException.encodedData[6] | 0x54) - 2));
		sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[6] - 1, IniSafeRunTimeException.encodedData[6] - 1,
				IniSafeRunTimeException.encodedData[6] - 1));

		if (sourceLabel != null) {
			sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[79],
					IniSafeRunTimeException.encodedData[6] - 1,
					IniSafeRunTimeException.encodedData[6] - 1 | 0x38));
			sb.append(sourceLabel);
			sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[6] - 1,
					IniSafeRunTimeException.encodedData[6] - 1,
					IniSafeRunTimeException.encodedData[6] - 1));
		}

		// The same decodeString arguments open and close this section, so the formatted data sits
		// between identical text.
		if (iniData != null) {
			sb.append(IniSafeRunTimeException.decodeString(-IniSafeRunTimeException.encodedData[24],
					-IniSafeRunTimeException.encodedData[15],
					51));
			sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[79] + 1,
					IniSafeRunTimeException.encodedData[79] + 1,
					54));
			sb.append(formatData());
			sb.append(IniSafeRunTimeException.decodeString(-IniSafeRunTimeException.encodedData[24],
					-IniSafeRunTimeException.encodedData[15],
					51));
		}

		if (errorMessage != null) {
			sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[11] - 1,
					-IniSafeRunTimeException.encodedData[13],
					IniSafeRunTimeException.encodedData[14] + 1));
			sb.append(errorMessage);
			sb.append(IniSafeRunTimeException.decodeString(IniSafeRunTimeException.encodedData[6] - 1,
					IniSafeRunTimeException.encodedData[6] - 1,
					IniSafeRunTimeException.encodedData[6] - 1));
		}

		return sb.toString();
	}
}
