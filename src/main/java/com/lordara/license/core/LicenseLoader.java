package com.lordara.license.core;

import com.lordara.license.LocalSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

final class LicenseLoader {

	private static final byte[] data = {
		18, -11, 89, 85, 2, -3, -11, 17,
		-18, 17, -1, 5, -5, 7, 34, -3,
		-11, 17, -18, 17, -1, -42, 37, -8,
		9, -65, 53, -2, 2, 5, -3, 12,
		0, -4, -54, -11, 0, 53, 1, 8,
		2, -65, 59, 5, -5, 11, -15, -2,
		5, -58, 53, 12, -2, -62, 58, 5,
		-5, 11, -15, -2, 5, -57, 61, -3,
		-6, 2, 9, 5, -14, -54, 65, 2,
		-3, -11, 17, -18, 17, -1
	};

	/**
	 * Used as a decode argument for the thread name and the local file name.
	 */
	private static int seed = 0x27;

	/**
	 * The URL of the remote license repository. It may be replaced by a value
	 * read from the local jar file.
	 */
	static String remoteUrl = decode(data[39], data[32], data[32]);

	/**
	 * License loading thread.
	 */
	private static RemoteLoadThread loaderThread = null;

	/**
	 * List of loaded licenses. <code>null</code> before loading.
	 */
	static ArrayList licenseEntries = null;

	// Decodes a string from the data table.
	private static String decode(int dataSeed, int seed, int charInit) {
		// The result has 48 - charInit bytes, each being the previous byte plus the next table
		// entry. String(bytes, 0) turns each byte into one char with high byte zero, independent
		// of the platform charset.
		int val = 112 - dataSeed;
		final byte values[] = data;
		final int len = 48 - charInit;
		int index = 30 - seed;
		final byte bytes[] = new byte[len];
		int i;
		if (values == null) {
			val += index;
			i = 0;
		} else {
			i = 0;
		}
		while (true) {
			index++;
			final int next = i + 1;
			bytes[i] = (byte) val;
			if (next == len) {
				return new String(bytes, 0);
			}
			val += values[index];
			i = next;
		}
	}

	/**
	 * Starts remote loading of license data. If the thread is still running
	 * or licenses have already been loaded, it will not be started again.
	 * @throws IOException If the loading thread cannot be created.
	 */
	static void startRemoteLoad() throws IOException {
		// Loaded entries or a running thread stop a new start. A thread that finished without
		// loading leaves the entries null, so a new one may start.
		if (licenseEntries != null) {
			return;
		} else if ((loaderThread != null) && (loaderThread.isAlive())) {
			return;
		} else {
			loaderThread = new RemoteLoadThread();
			loaderThread.setName(decode(seed, 20, 27));
			// Minimum priority keeps the network load from competing with console input.
			loaderThread.setPriority(Thread.MIN_PRIORITY);
			loaderThread.start();
		}
	}

	/**
	 * Loads license entries from a local file or, failing that, from the local
	 * jar file. Remote repository will not be used.
	 * @return ArrayList containing the loaded entries.
	 */
	static ArrayList loadEntries() {
		if (licenseEntries == null) {
			// reads license info from a local file, falling back to the jar file
			final File test = new File(decode(data[32], data[32] | 0x1b, seed + 1));
			// A local file takes precedence. If it exists but cannot be opened, the jar is used.
			// If it opens but does not parse, null is returned and a later call retries.
			if (test.exists()) {
				try {
					licenseEntries = parseStream(new FileInputStream(test));
					return licenseEntries;
				} catch (final Exception e) {
				}
			}
			// If parsing the jar resource fails, the entries stay null and the next call tries
			// again.
			licenseEntries = parseStream(LocalSystem.getLocalJarInputStream(
				decode(data[32], data[32] | 0x1b, seed + 1)));
		}
		return licenseEntries;
	}

	/**
	 * Parses the specified <code>InputStream</code> to extract licences.
	 * @param is Stream to read; it is closed afterwards.
	 * @return ArrayList containing parsed licenses entries.
	 */
	static ArrayList parseStream(final InputStream is) {
		// Reads the whole stream into memory in 2048-byte chunks. The stream is always closed, and
		// any failure returns null instead of throwing.
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final byte[] buf = new byte[2048];
			int index;
			while ((index = is.read(buf)) != -1) {
				baos.write(buf, 0, index);
				baos.flush();
			}
			// The bytes are decoded with the platform default charset.
			final String content = new String(baos.toByteArray());
			return new LicenseParser().parseLicenses(content);
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				is.close();
			} catch (final Exception ex) {
			}
		}
	}
}
