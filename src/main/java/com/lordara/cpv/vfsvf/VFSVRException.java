/*
 * Checked exception that carries a code and a message alongside the text passed to Exception. The
 * two-argument constructor stores both and builds its text from fixed pieces around them. The
 * other constructors keep the default code from decodeString and an empty errMsg.
 */
package com.lordara.cpv.vfsvf;

public class VFSVRException extends Exception {

	private static final byte[] encodedBytes = { 56, 116, -104, -74, -25, 18, -53, -8, -5, -11, 39, -52, 3, -9, 53, -8, -8 };
	
	private static int mask = 214;
	
	/**
	 * Field initializers run before each constructor body, so the two-argument constructor
	 * overwrites this default.
	 */
	private String errCode = VFSVRException.decodeString(0, 0, VFSVRException.encodedBytes[12]);
	private String errMsg = "";

	public VFSVRException() {
		super();
	}

	public VFSVRException(String message) {
		super(message);
	}

	public VFSVRException(String errCode, String errMsg) {
		super(VFSVRException.decodeString(1, -encodedBytes[13], 0)
			+ errCode +
				VFSVRException.decodeString(0, -encodedBytes[9], 0xd & mask)
					+ errMsg);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	// Builds a byte string of arrLen * 7 + 3 bytes from running differences over encodedBytes.
	private static String decodeString(int arrLen, int arrStart, int arrMul) {
		// The first byte is 69 - 7 * arrMul, and each next byte subtracts arr[i] + 8, with i
		// starting at 15 - arrStart. The size is 7 * arrLen + 3 bytes: 3 for arrLen 0 and 10 for
		// arrLen 1.
		int t = 69 - arrMul * 7;
		int size = arrLen * 7 + 3;
		final byte arr[] = encodedBytes;
		int i = 14 - arrStart;
		byte out[] = new byte[size];
		int outIndex = -1;
		int len = size - 1;
		if (arr == null) {
			t = len - t - 8;
		}
		while (true) {
			outIndex++;
			i++;
			out[outIndex] = (byte) t;
			if (outIndex == len)
				return new String(out, 0);
			t = t - arr[i] - 8;
		}
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

}
