package com.lordara;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Test helper: files the tests write and streams they read to the end. */
public class TestFiles {

	public static File write(File dir, String name, byte[] data) throws IOException {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return f;
	}

	/** Reads the stream in reads of at most chunk bytes until one gives nothing. */
	public static byte[] readAll(InputStream in, int chunk) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[chunk];
		int n;
		while ((n = in.read(b, 0, b.length)) > 0) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
