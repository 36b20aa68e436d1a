/*
 * Provides the HTTP form of the OCSP request factory. Each request call sends the OCSPRequest to
 * the stored URL through OCSPHTTPURLConnection, waits at most the configured timeout, and keeps
 * the status code and response object for later reads. Loading the class also adjusts a system
 * property once.
 */
package com.lordara.core.ocsp.net;

import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.ocsp.ProtocolRequestFactory;

import java.io.IOException;
import java.net.URL;

public class HttpOCSPRequest extends ProtocolRequestFactory {
	private static final byte[] encodedStrings =
	{
		41, -7, -54, -5, -9, 19, 0, 5, 22, 15, 7, -13, 17, 4, -81, 76, 13, -80, 81, 10, -6, 3, 15, 1, -60, 62, 8, -2, 14, -12,  
		1, 8, -55, 67, -6, 18, 11, -6, 24, -18, -48, 56, 15, 2, 9, -12, 12, 9, -67, 61, -4, 16, -7, 11, 
		-4, 16, -65, 69, -2, -1, 15, 15, 1, -60, 62, 8, -2, 14, -12, 1, 8, -55, 67, -6, 18
	};
	private String urlText;
	private String timeoutText;
	private URL urlObj;
	private int responseCode;
	private Object response;
	static {
		// Runs once when the class loads. An unset or empty property is set to a constant value. A
		// value that does not contain that constant gets another constant prepended, and a value
		// that already contains it is left unchanged.
		String prop = System.getProperty(decodeString(encodedStrings[19], encodedStrings[6], encodedStrings[36]));
		String value = (prop == null || prop.length() == 0) ? (decodeString(encodedStrings[6], encodedStrings[10], encodedStrings[5])) : ((prop.indexOf(decodeString(encodedStrings[6], encodedStrings[10], encodedStrings[5])) < 0) ? (decodeString(encodedStrings[23], encodedStrings[10], -encodedStrings[20]) + prop) : null);
		if (value != null) System.setProperty(decodeString(encodedStrings[19], encodedStrings[6], encodedStrings[36]), value);
	}
	public HttpOCSPRequest(String urlAddr, String timeoutStr) {
		urlText = null;
		timeoutText = null;
		urlText = urlAddr;
		timeoutText = timeoutStr;
	}
	public HttpOCSPRequest(String urlAddr) {
		urlText = null;
		timeoutText = null;
		urlText = urlAddr;
	}
	public HttpOCSPRequest(URL url) {
		urlText = null;
		timeoutText = null;
		urlObj = url;
		urlText = url.toString();
	}
	public OCSPResponse getOCSPResponse()
	{
		OCSPResponse ocspRes = null;
		try
		{
			// The response of this object's last request; a failed exchange leaves it null.
			ocspRes = (OCSPResponse)response;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ocspRes;
	}
	public Object getResponse() {
		return null;
	}
	public String getResponseMessage() {
		return null;
	}
	public int request(OCSPRequest ocspReq) throws IOException {
		if (ocspReq == null)
		{
			// A null request fails with a fixed message before any connection is attempted.
			throw new IOException(decodeString(encodedStrings[13], 27, encodedStrings[6]));
		} else
		{
			// timeoutText must be a decimal integer (milliseconds). With the one-argument
			// constructors it is null, which means no time limit (0).
			int timeout = timeoutText == null ? 0 : Integer.parseInt(timeoutText);
			// Blocks until the exchange ends or the timeout passes; the code and response stored
			// here are whatever the request thread had set by then.
			OCSPHTTPURLConnection url = new OCSPHTTPURLConnection(ocspReq, urlText, timeout);
			responseCode = url.getResponseCode();
			response = url.response;
			return responseCode;
		}
	}
	public String toString() {
		return urlText;
	}
	// Decodes an obfuscated string from the key table.
	private static String decodeString(int lengthKey, int valueKey, int offsetKey)
	{
		// Builds a string of lengthKey + 15 characters. The first is 106 - valueKey, and each next
		// one is the previous plus table[offset] minus 3, with offset starting at offsetKey * 3 +
		// 4.
		int offset = offsetKey * 3 + 4;
		int value = 106 - valueKey;
		int length = lengthKey + 15;
		byte[] table = encodedStrings;
		byte[] decoded = new byte[length];
		int last = length - 1;
		int pos;
		if(table == null)
		{
			int start = last + offset;
			offset++;
			pos = 0;
			value = start - 3;
		} else
		{
			pos = 0;
		}
		while(true)
		{
			decoded[pos] = (byte)value;
			if(pos == last)
				return new String(decoded, 0);
			byte delta = table[offset];
			pos++;
			offset++;
			value = value + delta - 3;
		}
	}

}
