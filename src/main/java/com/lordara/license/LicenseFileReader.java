/*
 * Reads marker-delimited blocks out of an in-memory byte stream. readBlock skips lines until one
 * equals the start marker, then gathers each following line until one equals the end marker.
 * readValue turns that block into a String. Both methods consume the same stream, so a later call
 * continues where the last one stopped, and blocks must be asked for in the order they appear.
 */
package com.lordara.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class LicenseFileReader {

	/**
	 * Signed 16-bit deltas read by decodeString, starting at an offset picked by its first
	 * argument.
	 */
	private static final short[] encodedTable = new short[] { 
	25, 0, -46, -76, 16568, -321, -13595, 12984, 9816, 1388, -20652, 15822, 1669,
	4961, 856, 15119, 4909, -17376, 12984, 9816, 1388, -20652, 15822, 1669, 4961, 856, 16568, -321, -13595,
	12984, 9816, 1388, -20652, 15822, 1669, 4961, 856, -18896, 12432, 3844, 892, -13624, 849, 869, 890, 890,
	922, 20652, -4264, 4636, -17488, 15252, 975, 5889, -3644, 504, -13672, 16764, -14996, 15372, 2119, 4961,
	856, -18902, 898, 19480, -3204, 2476, 524, -14856, 12424, 3844, 944, -13676, 18304, -2028, 6624, -1328,
	-17152, 11647, 2221, 7156, -17488, 13740, 9043, -667, -3624, 940, -14128, 11819, 9749, 856, -18897 };

	/**
	 * Only its low three bits are used, as a table offset for one error message.
	 */
	private static int key = 0x99;

	/**
	 * Never rewound, so each read moves the shared position forward for all later calls.
	 */
	private InputStream input = null;

	LicenseFileReader(ByteArrayInputStream input) {
		this.input = input;
	}

    /**
     * Builds 68 - lengthCut chars, starting from 32 - charStep * 22, and reads table entries from
     * index 26 - tableStep * 11 onward. Each later char is the previous one minus the next entry
     * plus 884.
     */
    private static String decodeString(int tableStep, int charStep, int lengthCut) {
        short[] table = encodedTable;
        int index = 25 - tableStep * 11;
        int length = 68 - lengthCut;
        int value = 32 - charStep * 22;
        char[] chars = new char[length];
        int last = length - 1;
        int pos = 0;
        if (table == null) {
            value = value - last + 884;
            pos = 0;
        }
        while (true) {
            index++;
            chars[pos] = (char) value;
            if (pos == last)
                return new String(chars);
            pos++;
            value = value - table[index] + 884;
        }
    }

	/**
	 * Reads one byte at a time and drops the newline; a carriage return before it would stay in
	 * the result. Both end of stream and an empty line give null.
	 */
	private byte[] readLine() throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		do { byte[] b = new byte[1];
			if (input.read(b) == -1 || b[0] == '\n')
				break;

			buffer.write(b);
		} while (true);

		if (buffer.size() == 0)
			return null;
		else
			return buffer.toByteArray();
	}

	final String readValue(String startKey, String endKey)
		throws LicenseException, IOException {

		byte[] buf = readBlock(startKey, endKey);

		if (buf == null)
			return null;
		else
			return new String(buf);
	}

	/**
	 * Returns an empty array, not null, when the end marker directly follows the start marker.
	 */
	final byte[] readBlock(String startKey, String endKey)
		throws LicenseException, IOException {

		byte[] line;

		do {
			// Running out of lines before the start marker throws, with the marker plus a decoded
			// suffix as the detail. The start marker line itself is not copied.
			if ((line = readLine()) == null)
				throw new LicenseException(
										   LicenseException.INVALID_LICENSEFILE,
										   startKey
						   +this.decodeString(this.encodedTable[1],
													   this.encodedTable[1],
													   (int) this.encodedTable[1]));

		} while (!(new String(line)).equals(startKey));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		do {
			if ((line = readLine()) == null)
				throw new LicenseException(
										   LicenseException.INVALID_LICENSEFILE,
										   endKey
						   +this.decodeString(this.key&7,
											 (int) this.encodedTable[1],
											 (int) this.encodedTable[1]|
											 '8'));
											 // The end marker line ends the block and is left out
											 // of it.
											 if ((new String(line)).equals(endKey))
				 break;

			baos.write(line);
			// Length 68 - 0x43 = 1, so a single separator char follows every copied line,
			// including the last: lines a and b give a, sep, b, sep.
			baos.write(this.decodeString (2,1,0x43).getBytes());
		} while (true);

		return baos.toByteArray();
	}
}
