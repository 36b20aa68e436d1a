package com.lordara.core.util;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the bytes given as a PEM block: "-----BEGIN label-----", Base64 in lines of 64
 * characters, "-----END label-----". The block for the bytes written so far goes out at flush().
 */
public class PEMOutputStream extends FilterOutputStream {
	private final String label;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

	public PEMOutputStream(OutputStream out, String label) {
		super(out);
		this.label = label;
	}

	public void write(int b) {
		pending.write(b);
	}

	public void write(byte[] b, int off, int len) {
		pending.write(b, off, len);
	}

	public void flush() throws IOException {
		if (pending.size() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("-----BEGIN ").append(label).append("-----\n");
			String body = new String(Base64Util.encode(pending.toByteArray()), "US-ASCII");
			for (int i = 0; i < body.length(); i += 64) {
				sb.append(body, i, Math.min(body.length(), i + 64)).append('\n');
			}
			sb.append("-----END ").append(label).append("-----\n");
			out.write(sb.toString().getBytes("US-ASCII"));
			pending.reset();
		}
		out.flush();
	}
}
