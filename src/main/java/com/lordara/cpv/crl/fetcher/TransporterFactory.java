/*
 * Chooses a CRL transporter for a location string by its prefix: two prefixes lead to
 * HttpTransporter, two to FtpTransporter, and anything else to FileTransporter. The prefixes come
 * from decodeString.
 */
package com.lordara.cpv.crl.fetcher;

import com.lordara.cpv.crl.fetcher.impl.FileTransporter;
import com.lordara.cpv.crl.fetcher.impl.FtpTransporter;
import com.lordara.cpv.crl.fetcher.impl.HttpTransporter;

public class TransporterFactory {
	private static final byte[] encodedStrings = { 0x59, (byte) 0xFD, (byte) 0xC3, (byte) 0xBC, 0x0C, 0x00, (byte) 0xFC, 0x03, 0x03, 0x03, (byte) 0xF9, 0x0E, (byte) 0xFC, 0x0C, 0x00, (byte) 0xFC, 0x01, 0x0C, (byte) 0xD0, 0x55, (byte) 0xFD, (byte) 0xFA, (byte) 0xB4, 0x4D, 0x08, (byte) 0xFE, 0x01, (byte) 0xAC, 0x42, 0x03, (byte) 0xBB, 0x50, 0x02, (byte) 0xF3, 0x0E, (byte) 0xF2, 0x09, 0x06, (byte) 0xBA };
	private static int key = 0xD6;

	// Decodes an obfuscated string from the byte table.
	private static String decodeString(int indexKey, int lengthKey, int seed) {
		// Each byte is the previous byte plus table[index], starting from seed+67, and the length
		// is 24-lengthKey. The index starts at 15-indexKey and is advanced before each read, so
		// the first delta used is table[16-indexKey].
		int value = seed + 67;
		byte[] table = TransporterFactory.encodedStrings;
		int index = 15 - indexKey;
		int length = 24 - lengthKey;
		byte[] chars = new byte[length];
		int position;
		if(table == null) {
			position = 0;
			value = index + value;
		}
		else {
			position = 0;
		}

		while(true) {
			index++;
			chars[position] = (byte) value;
			if(++position == length) {
				return new String(chars, 0);
			}

			value = table[index] + value;
		}
	}

	public static CRLDataTransporter getInstance(String location) {
		if(location == null) {
			// A null location is rejected here rather than failing later in trim.
			throw new IllegalArgumentException(TransporterFactory.decodeString(TransporterFactory.encodedStrings[5], TransporterFactory.encodedStrings[5], TransporterFactory.encodedStrings[5]));
		}

		// Matching uses a trimmed, lower-cased copy, so leading spaces and upper-case prefixes
		// still match, but the transporter gets the trimmed string with its case unchanged.
		String trimmed = location.trim();
		if(trimmed.toLowerCase().startsWith(TransporterFactory.decodeString(TransporterFactory.encodedStrings[7], TransporterFactory.key & 61, 37))) {
			return new HttpTransporter(trimmed);
		}

		if(trimmed.toLowerCase().startsWith(TransporterFactory.decodeString(TransporterFactory.encodedStrings[4], 19, 37))) {
			return new HttpTransporter(trimmed);
		}

		if(trimmed.toLowerCase().startsWith(TransporterFactory.decodeString(TransporterFactory.encodedStrings[37] - 1, TransporterFactory.encodedStrings[37] - 1 | 16, 35))) {
			return new FtpTransporter(trimmed);
		}

		if(trimmed.toLowerCase().startsWith(TransporterFactory.decodeString(TransporterFactory.encodedStrings[24], TransporterFactory.key & 61, 35))) {
			return new FtpTransporter(trimmed);
		}

		// Any unmatched location, including a relative path or an unknown scheme, is treated as a
		// local file path.
		return new FileTransporter(trimmed);
	}
}
