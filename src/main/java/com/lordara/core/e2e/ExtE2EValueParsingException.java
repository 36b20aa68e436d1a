/*
 * Checked exception whose message text is built from the encodedBytes table by decodeString each
 * time a constructor runs. The no-argument form uses the decoded text alone, and the one-argument
 * form puts the caller's message after that decoded prefix.
 */
package com.lordara.core.e2e;

public class ExtE2EValueParsingException extends Exception {
    private static final byte[] encodedBytes = {94, 7, 64, 17, -51, 4, 47, 19, -19, -17, -11, -11, -9, 16, 21, -17, -17, -1, 10, -5, 7, 34, -51, 21, -2, -11, -4, 11, -6, 1, 52, 26, -51, 4, 47, 19, -19, -17, -11, -11, -9, 16, 21, -17, -17, -1, 10, -5, 7, 34, -51, 21, -2, -11, -4, 11, -6, 1};

    public ExtE2EValueParsingException() {
        // Both constructors take all three seeds from encodedBytes[29], so changing that entry
        // changes the length, start value and table slice of the decoded text.
        super(decodeString(encodedBytes[29], encodedBytes[29] - 1, encodedBytes[29]));
    }

    public ExtE2EValueParsingException(String message) {
        // String concatenation appends a null message as the text null rather than failing.
        super(decodeString(encodedBytes[29] - 1, encodedBytes[29] - 1, encodedBytes[29] - 1) + message);
    }

    /**
     * The output length is 29 - 2 * lengthSeed, the first byte is 69 - 2 * valueSeed, and reading
     * starts at index 4 + 28 * offsetSeed; after each stored byte the next table entry is
     * subtracted to give the following byte.
     */
    private static String decodeString(int offsetSeed, int valueSeed, int lengthSeed) {
        byte[] tmp_encodeBytes = encodedBytes;
        int i = 29 - lengthSeed * 2;
        int j = 4 + offsetSeed * 28;
        int k = 69 - valueSeed * 2;
        byte[] result = new byte[i];
        int l = i - 1;
        int i1 = 0;
        if (tmp_encodeBytes == null) {
            k = l - k;
            j++;
        }
        while(true) {
            result[i1] = (byte)k;
            if (i1 == l) {
                break;
            }
            ++i1;
            k -= tmp_encodeBytes[j];
            ++j;
        }
        return new String(result, 0);
    }
}
