/*
 * Runs one OCSP request on a separate RequestThread and waits for it for a bounded time. After the
 * wait, a thread still running is interrupted and disconnected. The status code and response are
 * copied from the thread into this object.
 */
package com.lordara.core.ocsp.net;

import com.lordara.core.INISAFECore;
import com.lordara.core.ocsp.OCSPRequest;

public class OCSPHTTPURLConnection {

	public String url = null;
	public long timeOut = 0;
	public OCSPRequest req = null;
	public Object response = null;

	public OCSPHTTPURLConnection(OCSPRequest r, String u, final int sec) {
		req = r;
		url = u;
		timeOut = sec;
	}

	/**
	 * Leaves req null, and getResponseCode passes it to RequestThread as is.
	 */
	public OCSPHTTPURLConnection(String u, final int sec) {
		url = u;
		timeOut = sec;
	}

	public int getResponseCode() {
		RequestThread t = new RequestThread(url, req);
		t.start();
		try {
			INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(encodedStrings[20] + 1, -encodedStrings[7], encodedStrings[25]) + timeOut + decodeString(-encodedStrings[12], 40, -encodedStrings[12]));
			// join(0) waits without limit, so a timeout of 0 means the call waits until the thread
			// ends.
			t.join(timeOut);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedStrings[64], (magic & 0x33), encodedStrings[25]));
			e.printStackTrace();
			// The interrupt flag is set again on the calling thread, and the code below still
			// checks the request thread.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}
		// A thread still running after the wait is interrupted and disconnected under its lock
		// (Thread.stop() is unsupported on Android and newer JDKs). The code returned is whatever
		// the thread had set by then.
		if (!t.finished) {
			synchronized (t) {
				INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(encodedStrings[25], encodedStrings[25], encodedStrings[25]) 
						+ timeOut + decodeString(encodedStrings[64] + 1, encodedStrings[64] + 1 & 234, -encodedStrings[12]));
				t.interrupt();
				t.disconnect();
			}
		}
		response = t.response;
		return t.responseCode;
	}
	// Decodes an obfuscated string from the key table.
	private static String decodeString(int offsetKey, int lengthKey, int valueKey) {
		// Builds a string of 42 - lengthKey characters. The first is 79 - valueKey * 47, and each
		// next one is the previous plus table[offset] plus 1, with offset starting at 65 -
		// offsetKey.
		byte table[] = encodedStrings;
		int offset = 65 - offsetKey;
		int value = 79 - valueKey * 47;
		int length = 42 - lengthKey;
		byte decoded[] = new byte[length];
		decode: {
			int delta;
			int pos;
			int end;
			int current;
			if (table == null) {
				delta = value;
				pos = 0;
				end = length;
				current = length;
			} else {
				decoded[0] = (byte) value;
				pos = 1;
				if (pos == length) {
					break decode;
				}
				delta = table[offset];
				end = length;
				current = value;
			}
			while (true) {
				offset++;
				current = current + delta + 1;
				decoded[pos++] = (byte) current;
				if (pos == end)
					break;
				delta = table[offset];
			}
		}
		return new String(decoded, 0);
	}

	private static final byte encodedStrings[] = { 53, 115, 92, 29, 8, -13,
			15, -4, -49, 34, 43, -2, -1, -10, -3, 16, -12, 5, -2, -79, 37, 26,
			7, 2, -77, 0, -2, -13, 15, -4, -49, 34, 43, -2, -1, -10, -3, 16,
			-12, 5, -2, -79, 83, -12, 3, -9, -23, 37, -2, -85, 82, -15, 14,
			-85, 85, -22, 10, 8, -17, -70, 28, -30, 58, -60, 60, -13, 15, -4,
			-49, 34, 43, -2, -1, -10, -3, 16, -12, 5, -2, -79, 51, 20, 3, -9,
			-2, -69, 78, 5, -2, -84, -1, -2, 7, 77, -22, 10, -4, -6, -69, 83,
			-12, 3, -9, -70, 25, -27 };
	/**
	 * Key value masked into one decodeString argument in getResponseCode.
	 */
	private static int magic = 95;

}
