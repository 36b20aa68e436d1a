/*
 * Checked exception whose message text is built from the encodedBytes table by decodeString each
 * time a constructor runs. The no-argument form uses the decoded text alone, and the one-argument
 * form puts the caller's message after that decoded prefix.
 */
package com.lordara.core.e2e;

public class IssueSeedNullPointException extends Exception {
    private static final byte[] encodedBytes = {77, -89, -7, 86, -42, 0, -2, 16, 18, -18, 0, 1, 22, -39, 9, 0, 28, -31, 6, -5, -6, 47, -51, 21, -2, -11, -4, 11, -6, 1, -42, 0, -2, 16, 18, -18, 0, 1, 22, -39, 9, 0, 28, -31, 6, -5, -6, 47, -51, 21, -2, -11, -4, 11, -6, 1, 52, 26};

    public IssueSeedNullPointException() {
        // The seeds come from entries 11 and 5 of the table, so changing those entries changes the
        // decoded text.
        super(decodeString(encodedBytes[11], encodedBytes[5], encodedBytes[11]));
    }

    public IssueSeedNullPointException(String message) {
        // String concatenation appends a null message as the text null rather than failing.
        super(decodeString(encodedBytes[5], encodedBytes[5], encodedBytes[5]) + message);
    }

    /**
     * The output length is 29 - 2 * lengthSeed, the first byte is 73 - 4 * valueSeed, and reading
     * starts at index 30 - 26 * offsetSeed; after each stored byte the next table entry is
     * subtracted to give the following byte.
     */
    private static String decodeString(int lengthSeed, int valueSeed, int offsetSeed) {
        int i = 29 - lengthSeed * 2;
        int j = 73 - valueSeed * 4;
        byte[] tmp_encodeBytes = encodedBytes;
        int k = 30 - offsetSeed * 26;
        byte[] tmp_result = new byte[i];
        int l = 0;
        if (tmp_encodeBytes == null) {
            ++k;
            l = 0;
            j -= i;
        }
        while (true) {
            tmp_result[l] = (byte) j;
            int m = l + 1;
            if (m == i) {
                break;
            } else {
                j -= tmp_encodeBytes[k];
                ++k;
                l = m;
            }
        }
        return new String(tmp_result, 0);
    }
}
