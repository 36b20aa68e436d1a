/*
 * Passes reads through from the wrapped stream unchanged while feeding every byte actually
 * returned into a MessageDigest of the given algorithm from the library's own crypto provider, so
 * the digest covers exactly what the reader consumed.
 */
package com.lordara.ismail;

import com.lordara.provider.crypto.LordaraProvider;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * GenerateHashInputStream 클래스는 hash 값을 생성하기 위한 클래스이다.
 */
public class GenerateHashInputStream extends InputStream {
	MessageDigest hasher = null;
	InputStream pIns = null;

	public GenerateHashInputStream(InputStream ins, String hashAlg)
			throws Exception {
		this.pIns = ins;
		this.hasher = MessageDigest.getInstance(hashAlg,
				LordaraProvider.NAME);
	}

	/**
	 * 입력 Stream으로부터 값을 하나 읽어오면서 hash 값을 update한다.
	 * 
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException {
		int value = pIns.read();
		if (value != -1) {
			hasher.update((byte) value);
		}
		return value;
	}

	public int read(byte[] b) throws IOException {
		int value = pIns.read(b);
		if (value != -1)
			hasher.update(b, 0, value);
		return value;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// Only the count actually read is hashed, starting at off; end of stream (-1) adds
		// nothing.
		int value = pIns.read(b, off, len);
		if (value != -1)
			hasher.update(b, off, value);
		return value;
	}
}
