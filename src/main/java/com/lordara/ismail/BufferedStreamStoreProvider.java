/*
 * Keeps each stored stream as one byte array in a HashMap on the heap, keyed by the object passed
 * in, which AttachedFile gives as itself; getInputStream wraps the stored array anew, so every
 * call reads from the start.
 */
package com.lordara.ismail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * BufferedStreamStoreProvider 클래스는 StreamStoreProvider를 구현한 클래스로서, JVM의 Heap 메모리에
 * 첨부 파일을 저장한다.
 */
public class BufferedStreamStoreProvider implements StreamStoreProvider {
	HashMap bufferedMap = null;

	public BufferedStreamStoreProvider() {
		bufferedMap = new HashMap();
	}

	public void clear() {
		bufferedMap.clear();
	}

	public InputStream getInputStream(Object key) {
		return new ByteArrayInputStream((byte[]) bufferedMap.get(key));
	}

	public long storeStream(Object key, InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		long size = 0;
		size = IOUtils.copyLarge(in, baos);

		// Storing again under an equal key replaces the earlier bytes.
		bufferedMap.put(key, baos.toByteArray());

		return size;
	}
}
