/*
 * Checked exception carrying a string error code and its own error message beside the Throwable
 * message and cause. Every constructor sets the code to one fixed seven-character value from
 * decodeString, and the setters can replace code and message later.
 */
package com.lordara.core.exception;

public class INICoreException extends Exception {
	private static final byte[] decodeTable = {51, 75, 37, -14, -12, -36, 36, -10, -9, -10};
	private String errorCode;
	/**
	 * Kept apart from getMessage(); stays null until setErrorMessage is called.
	 */
	private String errorMessage = null;

	public INICoreException() {
		this.errorCode = decodeString(0, 0, 0);
	}

	public INICoreException(Exception ex) {
		super(ex);
		this.errorCode = decodeString(0, 0, 0);
	}

	public INICoreException(String message) {
		super(message);
		this.errorCode = decodeString(0, 0, 0);
	}

	/**
	 * The result does not depend on the arguments. Starting from 67, each of six steps subtracts
	 * the next decodeTable entry (indices 4 through 9) and then 10 to get the next char. new
	 * String(bytes, 0) maps each byte to a char in 0 to 255.
	 */
	private static String decodeString(
		int seed,
		int offset,
		@SuppressWarnings("unused") int length) {
		byte[] table = decodeTable;
		byte[] bszDecoded = new byte[7];
		int nOffset = 4;
		int nValue;
		int nSeed;

		if (table == null) {
			int nNext = 4;
			nNext++;
			nSeed = 0;
			nValue = 6 + -nOffset - 10;
			nOffset = nNext;
		} else {
			nValue = 67;
			nSeed = 0;
		}

		while (true) {
			bszDecoded[nSeed] = (byte) nValue;
			if (nSeed == 6) {
				return new String(bszDecoded, 0);
			}

			byte delta = table[nOffset];
			nSeed++;
			nOffset++;
			nValue = nValue + -delta - 10;
		}
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorCode(String code) {
		errorCode = code;
	}

	public void setErrorMessage(String msg) {
		errorMessage = msg;
	}
}
