/*
 * Carries a pattern syntax error as the pattern text, a detail message and a position, and formats
 * them into a multi-line message. getMessage takes its line break from a system property and its
 * position suffix from decodeMessageText; when the position is negative, the suffix and the caret
 * line are both left out.
 */
package com.lordara.license.textpattern;

final class PatternSyntaxException extends IllegalArgumentException {
    private static final byte[] encodedText = {
        86, -70, 21, -56, 2, 10, -4, -50, 74, -9, 16, -10, 
	22, -12, 24, 0, 8, 83, -4, 1, 22, -77, 78, 10, 
	-5, 6, 24, -83,
    };        

    private final String pattern;
    private final String detail;
    private final int position;

    //-------------------------------------------------
    // Constructor taking the pattern, the error detail
    // and the error position
    //-------------------------------------------------
    public PatternSyntaxException(String pattern, String detail, int position) {
        this.pattern = pattern;
        this.detail = detail;
        this.position = position;
    }

    /**
     * Builds k*2+12 bytes. The first byte is the low 8 bits of l*76+32, and each later byte adds
     * encodedText[17-m*13], then the next entry and so on, minus 5. new String(bytes, 0) maps each
     * byte to the char with code byte & 0xff.
     */
    private static String decodeMessageText(final int k, final int l, final int m) {
        final byte[] data = encodedText;
        int i = 16 - m * 13;
        int key = l * 76 + 32;
        final int length = k * 2 + 12;
        final byte[] bytes = new byte[length];
        final int last = length - 1;
        int j = 0;

        if(data == null) key = last + i - 5;

        // each following byte is the previous one plus the next delta minus 5
        while(true) {
            i++;
            bytes[j] = (byte)key;
            if(j == last) break;
            j++;
            key = key + data[i] - 5;
        }

        return new String(bytes, 0);
    }

    //-----------------------------------------------------------
    // Generation of a well-formatted error message of this class
    //-----------------------------------------------------------
    @Override
    public final String getMessage() {
        // The system property value becomes the separator between the pattern, detail and caret
        // lines.
        String nl = System.getProperty(decodeMessageText(encodedText[19], encodedText[19], encodedText[19]));
        StringBuffer sbuf = new StringBuffer();
        sbuf.append(pattern);
        if (position >= 0) {
            sbuf.append(decodeMessageText(encodedText[15], encodedText[15], encodedText[15]));
            sbuf.append(position);
        }
        sbuf.append(nl);
        sbuf.append(detail);
        if (position >= 0) {
            sbuf.append(nl);
            // Writes one space per position before '^', so position 3 gives "   ^" under the
            // fourth pattern character.
            for (int i = 0; i < position; ++i) sbuf.append(' ');
            sbuf.append('^');
        }
        return sbuf.toString();
    }
}
