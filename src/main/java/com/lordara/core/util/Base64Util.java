package com.lordara.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * RFC 2045 Base64 over ASCII bytes, done by the PKI library's coder. Decoding skips CR, LF,
 * space, tab and NUL and fails with an IOException on any other byte outside the alphabet.
 */
public class Base64Util {

	/** Encodes on one line. */
	public static byte[] encode(byte[] data) throws IOException {
		return encode(data, false);
	}

	/** Encodes, breaking lines every 64 characters (CR LF) when lineBreaks is set. */
	public static byte[] encode(byte[] data, boolean lineBreaks) throws IOException {
		if (data == null) {
			throw new IOException("no data to encode");
		}
		byte[] line = com.lordara.pki.util.Base64Util.encode(data);
		if (!lineBreaks) {
			return line;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < line.length; i += 64) {
			if (i > 0) {
				out.write('\r');
				out.write('\n');
			}
			out.write(line, i, Math.min(64, line.length - i));
		}
		return out.toByteArray();
	}

	public static byte[] decode(byte[] data) throws IOException {
		if (data == null) {
			throw new IOException("no data to decode");
		}
		return com.lordara.pki.util.Base64Util.decode(data);
	}

	public static void decode(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		out.write(decode(buf.toByteArray()));
		out.flush();
	}
}
