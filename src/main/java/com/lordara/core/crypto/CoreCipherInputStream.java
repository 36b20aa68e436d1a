package com.lordara.core.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.lordara.cryptox.Cipher;

/**
 * Decrypts (or encrypts) a stream through an initialised Cipher: each read feeds the source
 * through cipher.update, and at the end of the source the output of cipher.doFinal() follows.
 * A cipher failure (wrong key, bad padding) ends the stream: the reader gets what was decrypted so far
 * and finds the wrong key by the content it checks (IniSMContents' verify data).
 */
public class CoreCipherInputStream extends FilterInputStream {
	private final Cipher cipher;
	private final byte[] inBuf = new byte[4096];
	private byte[] outBuf = new byte[0];
	private int outPos = 0;
	private boolean finished = false;

	public CoreCipherInputStream(InputStream in, Cipher cipher) {
		super(in);
		this.cipher = cipher;
	}

	// Fills outBuf; false once the source and the final block are exhausted.
	private boolean fill() throws IOException {
		while (outPos >= outBuf.length) {
			if (finished) {
				return false;
			}
			int n = in.read(inBuf);
			try {
				if (n < 0) {
					finished = true;
					outBuf = cipher.doFinal();
				} else {
					outBuf = cipher.update(inBuf, 0, n);
				}
			} catch (Exception e) {
				finished = true;
				outBuf = new byte[0];
			}
			if (outBuf == null) {
				outBuf = new byte[0];
			}
			outPos = 0;
		}
		return true;
	}

	public int read() throws IOException {
		if (!fill()) {
			return -1;
		}
		return outBuf[outPos++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		int n = Math.min(len, outBuf.length - outPos);
		System.arraycopy(outBuf, outPos, b, off, n);
		outPos += n;
		return n;
	}

	public long skip(long n) throws IOException {
		long done = 0;
		while (done < n && fill()) {
			int k = (int) Math.min(n - done, outBuf.length - outPos);
			outPos += k;
			done += k;
		}
		return done;
	}

	public int available() {
		return outBuf.length - outPos;
	}

	public boolean markSupported() {
		return false;
	}
}
