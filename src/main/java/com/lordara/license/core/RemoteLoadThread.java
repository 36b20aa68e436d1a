/*
 * A background thread, started by LicenseLoader.startRemoteLoad, that loads license entries over
 * the network. It first reads a marked section from a resource in the local jar and, if the
 * section is found, stores its text as LicenseLoader.remoteUrl. It then opens that URL and stores
 * the parsed result in LicenseLoader.licenseEntries. Any failure is swallowed, so the entries stay
 * null.
 */
package com.lordara.license.core;

import com.lordara.license.LocalSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

final class RemoteLoadThread extends Thread {

	private static final byte[] data = {
		77, 116, 12, -67, -51, -1, 4, 12,
		-16, 19, -16, 2, 71, -71, 4, 7,
		47, -1, 14, 2, 0, 0, -2, -4,
		10, 14, -64, -1, 4, 12, -16, 19,
		-16, 2, 71, -71, 4, 7, 47
	};

	RemoteLoadThread() throws IOException {
	}

	// Decodes a string from the data table.
	private static String decode(int seed, int dataSeed, int charInit) {
		final byte values[] = data;
		int val = 112 - dataSeed * 2;
		final int len = charInit + 1;
		int index = 25 - seed;
		final byte bytes[] = new byte[len];
		final int last = len - 1;
		int i;
		if (values == null) {
			final int nextIndex = index + 1;
			i = 0;
			val = val - index + 1;
			index = nextIndex;
		} else {
			i = 0;
		}
		while (true) {
			bytes[i] = (byte) val;
			if (i == last) {
				return new String(bytes, 0);
			}
			i++;
			final byte value = values[index];
			index++;
			val = val - value + 1;
		}
	}
	/**
	 * Skips lines until one equals startString exactly, then joins the following lines until
	 * endString, putting separator after each and removing the last one. For example, lines "a"
	 * and "b" with "," give "a,b". Returns null if the stream ends before either marker.
	 */
	private static StringBuffer readSection(final BufferedReader reader,
			final String startString, final String endString, final String separator)
				throws IOException {
		final StringBuffer result = new StringBuffer();
		String line = null;
		do {
			line = reader.readLine();
			if (line == null) {
				return null;
			} else if (line.equals(startString)) {
				break;
			} else {
				continue;
			}
		} while (true);

		do {
			line = reader.readLine();
			if (line == null) {
				return null;
			}
			if (line.equals(endString)) {
				if (result.length() > separator.length()) {
					result.delete(result.length() - separator.length(), result.length());
				}
				break;
			}
			result.append(line + separator);
		} while (true);

		return result;
	}
	public final void run() {
		try {
			final InputStream is = LocalSystem.getLocalJarInputStream(
				decode(data[15] + 1, data[20], data[20] | 0x08));
			if (is != null) {
				final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = null;
				try {
					buffer = readSection(reader, decode(21, 26, 13), decode(data[20], data[20] | 0x1A, data[18]), decode(21, -data[4], data[20]));
					if (buffer != null) {
						LicenseLoader.remoteUrl = buffer.toString();
					}
				} catch (final Exception ex) {
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (final Exception ex) {
						}
					}
				}
			}
			// Runs even when the jar section was missing, in which case the URL already in
			// remoteUrl is used.
			LicenseLoader.licenseEntries = LicenseLoader.parseStream(new URL(LicenseLoader.remoteUrl).openStream());
		} catch (final Exception ex) {
		}
	}
}
