package com.lordara.ismail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 스트림 복사/변환 유틸리티
 */
public class IOUtils {
	private static final int BUFFER_SIZE = 4096;

	/**
	 * in 의 끝까지 out 으로 복사한다.
	 * @return 복사한 바이트 수
	 */
	public static long copyLarge(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		long count = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * in 에서 최대 limit 바이트를 out 으로 복사한다. (스트림이 먼저 끝나면 거기까지)
	 * @return 복사한 바이트 수
	 */
	public static long copyLarge(InputStream in, int limit, OutputStream out) throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		long count = 0;
		int n;
		while (count < limit && (n = in.read(buf, 0, (int) Math.min(buf.length, limit - count))) != -1) {
			out.write(buf, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * in 에서 정확히 size 바이트를 읽는다. (짧게 읽히는 스트림은 반복하여 읽음)
	 * @exception IOException size 바이트를 읽기 전에 스트림이 끝난 경우
	 */
	public static byte[] toByteArray(InputStream in, int size) throws IOException {
		byte[] buf = new byte[size];
		int offset = 0;
		int n;
		while (offset < size && (n = in.read(buf, offset, size - offset)) != -1) {
			offset += n;
		}
		if (offset != size) {
			throw new IOException("Unexpected read size. current: " + offset + ", expected: " + size);
		}
		return buf;
	}

	public static String toString(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		copyLarge(in, baos);
		return baos.toString();
	}

	public static String toString(InputStream in, String enc) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		copyLarge(in, baos);
		return baos.toString(enc);
	}

	public static void closeQuietly(InputStream in) {
		try {
			if (in != null) in.close();
		} catch (IOException ignore) { }
	}

	public static void closeQuietly(OutputStream out) {
		try {
			if (out != null) out.close();
		} catch (IOException ignore) { }
	}
}
