/*
 * Yields the bytes of a single-quoted value from the wrapped stream: the first read skips up to
 * the opening quote, and the closing quote ends this stream for good.
 */
package com.lordara.ismail;

import java.io.IOException;
import java.io.InputStream;

/**
 * DomValueInputStream 클래스는 OptionData의 DOM Value를 읽어오기 위한 클래스이다.
 */
class DomValueInputStream extends InputStream {
	InputStream pIns = null;
	boolean isFindStartValue = false;
	boolean isClosed = false;

	public DomValueInputStream(InputStream pIns) {
		this.pIns = pIns;
	}

	public int read() throws IOException {
		int c = -1;

		if (isClosed)
			return -1;

		if (!isFindStartValue) {
			while (true) {
				c = pIns.read();
				if (c == '\'' || c == -1)
					break;
			}
			isFindStartValue = true;
		}

		c = pIns.read();

		// A backslash consumes two more bytes and only the second is returned.
		if (c == '\\') {
			c = pIns.read();
			c = pIns.read();
		}

		if (c == '\'') {
			isClosed = true;
			c = -1;
		}

		return c;
	}
}
