/*
 * Holds the error code strings that VFSVRClient passes as the errCode of VFSVRException; each is
 * built once, during class initialization, by decodeString from encodedBytes.
 */
package com.lordara.cpv.vfsvf;

public class VFSVRCode {

	/**
	 * Source for decodeString; each code is read from a slice of this table, so editing an entry
	 * changes every code that covers it.
	 */
	private static final byte[] encodedBytes = { 89,-24,5,-15,-4,3,-4,4
		,-3,3,-3,4,-3,5,-2,4,-5,4,-5,5 };

	public static String ERR_Socket = VFSVRCode.decodeString(1, 0, 0);
	public static String ERR_SocketIO = VFSVRCode.decodeString(0, 0, 0);
	public static String ERR_SocketRequest = VFSVRCode.decodeString(7, 0, 0);
	public static String ERR_SocketResponse = VFSVRCode.decodeString(encodedBytes[2] + 1, 0, 0);
	public static String ERR_PEMtoDER;

	public static String ERR_DERtoPEM;

	public static String ERR_X509CERT;

	public static String ERR_NULLPOINTER;

	static {
		// These four codes take arguments taken from encodedBytes itself, so they are computed
		// here, after the table has been initialized.
		byte pemStart = encodedBytes[2];
		int pemLen = pemStart - 5;
		ERR_PEMtoDER = VFSVRCode.decodeString(pemStart, pemLen, pemLen);
		byte derStart = encodedBytes[7];
		int derLen = derStart - 4;
		ERR_DERtoPEM = VFSVRCode.decodeString(derStart, derLen, derLen);
		byte certStart = encodedBytes[5];
		int certLen = certStart - 3;
		ERR_X509CERT = VFSVRCode.decodeString(certStart, certLen, certLen);
		int nullStart = -encodedBytes[14];
		int nullLen = nullStart - 2;
		ERR_NULLPOINTER = VFSVRCode.decodeString(nullStart, nullLen, nullLen);
	}

	// Builds a byte string from running sums over encodedBytes.
	private static String decodeString(int a, int b, int c) {
		byte arr[] = encodedBytes;
		// pos starts at 18 - 2a, the length is 3 - 3b and the first byte is 57 - 3c; each further
		// byte adds arr[pos] - 4 and moves pos on. With b = 0 the result has three bytes, turned
		// into chars by String(byte[], 0) with a high byte of 0.
		int pos = 18 - a * 2;
		int len = 3 - b * 3;
		int t = 57 - c * 3;
		byte out[] = new byte[len];
		int i;
		if (arr == null) {
			t = len + t - 4;
			pos++;
			i = 0;
		} else {
			i = 0;
		}
		while (true) {
			int next = i + 1;
			out[i] = (byte) t;
			if (next == len)
				return new String(out, 0);
			t = t + arr[pos] - 4;
			pos++;
			i = next;
		}
	}

}
