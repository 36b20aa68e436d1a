/*
 * Reads the whole source into memory on the first read or available call. It takes the Base64
 * between the first BEGIN line and the next END line for the label and serves the decoded bytes
 * from a memory buffer.
 */
package com.lordara.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes Base64-encoded between "-----BEGIN label-----" and "-----END label-----" in
 * the source. The source is read at the first read call.
 */
public class PEMInputStream extends InputStream {
	private InputStream source;
	private final String label;
	private ByteArrayInputStream decoded;

	public PEMInputStream(InputStream in, String label) {
		this.source = in;
		this.label = label;
	}

	private ByteArrayInputStream decoded() throws IOException {
		if (decoded == null) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// A read that returns 0 or -1 ends the loop.
			while ((n = source.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			String text = new String(buf.toByteArray(), "US-ASCII");
			String begin = "-----BEGIN " + label + "-----";
			String end = "-----END " + label + "-----";
			int from = text.indexOf(begin);
			// END is searched only from the BEGIN position, so an END line before BEGIN does not
			// count. A missing BEGIN or END throws.
			int to = from < 0 ? -1 : text.indexOf(end, from);
			if (to < 0) {
				throw new IOException("no PEM block");
			}
			String body = text.substring(from + begin.length(), to);
			// Line breaks inside the body are skipped by Base64Util.decode.
			decoded = new ByteArrayInputStream(Base64Util.decode(body.getBytes("US-ASCII")));
		}
		return decoded;
	}

	public int read() throws IOException {
		return decoded().read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return decoded().read(b, off, len);
	}

	public int available() throws IOException {
		return decoded().available();
	}

	/**
	 * Only the source is closed. Once decoded has been filled, it stays readable.
	 */
	public void close() throws IOException {
		source.close();
	}
}
