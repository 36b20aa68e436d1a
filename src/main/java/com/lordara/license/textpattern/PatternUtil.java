/*
 * Checks host names against patterns where a bare '*' acts as a wildcard. Both public checks first
 * rewrite the pattern through expandWildcards, then pass it to PatternEngine to match or compile.
 * decodePatternText rebuilds the replacement and sample texts from patternData. Both checks are
 * synchronized on the class. main prints four sample matches and three expansions.
 */
package com.lordara.license.textpattern;

public class PatternUtil {
    private static final byte[] patternData = {
            100, -92, 26, 45, 1, 5, -9, -4, 4, 2, -2, 3, 1, 5, -9, 2,
            -2, 2, -2, 3, -3, -4, 11, 0, -62, 3, 1, 5, -9, 2,
            -2, 2, -2, 3, -4, 1, 5, -9, 2, -2, 2, -2, 3, 12,
            -2, -63, 59, 5, -5, 11, -15, -2, 5, -58, 68, -17, -51, 36,
            -17, 18, -14, 13, 4, -17, 13, -36, -4, 12, -2, -63, 59, 5,
            -5, 11, -15, -2, 5, -58, 68, -17, -51, 36, -17, 18, -14, 13,
            4, -17, 13, 2, 31, 1, 5, -13, 4, 2, -2, 2,
            -2, 3, -3, -4, 74, 0, 0, 0, 0, 0, -74, 60,
            0, 0, 0, -56, -4, 1, 5, -9, 2, -2, 2, -2,
            3, -7
    };

    /**
     * A mutable static used only to form decodePatternText arguments: with 37, baseKey|0x10 is 53.
     */
    private static int baseKey = 37;

    /**
     * Returns 25-l chars. The first is (byte)(99-k), and each later one adds the next delta from
     * patternData, starting at index 115-m. For example, l=23 gives two chars and reads the single
     * delta patternData[115-m]. The arguments must keep every index inside patternData.
     */
    private static String decodePatternText(final int k, final int l, final int m) {
        final byte[] data = PatternUtil.patternData;
        int i = 115 - m;        // start index
        int key = 99 - k;       // decoding key
        final int length = 25 - l;     // codeword length
        final byte[] bytes = new byte[length];
        final int last = length - 1;
        int j = 0;

        if (data == null) {
            key = last + i;
            i++;
        }

        // each following byte is the previous one plus the next delta
        while (true) {
            bytes[j] = (byte) key;
            if (j == last) break;
            j++;
            key += data[i++];
        }

        return new String(bytes, 0);
    }

    //----------------------------------------------------------------
    // Replaces each '*' not preceded by '.' with the decoded
    // replacement text; ".*" is kept as it is
    //----------------------------------------------------------------
    private static String expandWildcards(String s) {
        StringBuffer sbuf = null;
        int i = 0, wc_i = 0;

        // The search starts at wc_i+1, which is 1 on the first pass. A '*' at index 0 is therefore
        // never replaced and stays in the result, and charAt(wc_i-1) always has a valid index.
        while ((wc_i=s.indexOf('*', wc_i+1)) != -1) {
            if (sbuf == null) {
                sbuf = new StringBuffer();
            }
            // For ".*" the text up to and including the '*' is copied unchanged. Any other '*' is
            // dropped and the replacement text is appended in its place. Either way, i then moves
            // just past the '*'.
            if (s.charAt(wc_i-1) != '.') {
                String tmp = s.substring(i, wc_i);
                sbuf.append(tmp);
                sbuf.append(decodePatternText(baseKey|0x10, 23, 81));
            } else {
                if (sbuf == null) sbuf = new StringBuffer();
                sbuf.append(s.substring(i, wc_i+1));
            }
            i = wc_i + 1;
        }

        // With no '*' after index 0, the input string itself is returned.
        if (sbuf == null) return s;

        // append the rest of the string from the current i
        sbuf.append(s.substring(i, s.length()));
        return sbuf.toString();
    }

    /**
     * Callers may pass plain '*' wildcards, since the pattern is expanded before matching. A null
     * pattern throws NullPointerException out of expandWildcards.
     */
    public static synchronized boolean isPatternMatch(String pattern, String hostname) {
        pattern = expandWildcards(pattern);
        return PatternEngine.matches(pattern, hostname);
    }

    /**
     * Any Exception from expansion or compilation, including NullPointerException for a null
     * pattern, prints its trace and yields false.
     */
    public static synchronized boolean isRightPattern(String pattern) {
        try {
            pattern = expandWildcards(pattern);
            PatternEngine.compile(pattern);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static void main(String[] args) {
        System.out.println(isPatternMatch(
                decodePatternText(50, -PatternUtil.patternData[50], PatternUtil.patternData[23]),
                decodePatternText(50, 16, 80)));
        System.out.println(isPatternMatch(
                decodePatternText(50, 16, baseKey|0x4a),
                decodePatternText(50, 16, 80)));
        System.out.println(isPatternMatch(
                decodePatternText(baseKey|0x10, 23, 81),
                decodePatternText(PatternUtil.patternData[9], PatternUtil.patternData[43], PatternUtil.patternData[43]|0x51)));
        System.out.println(isPatternMatch(
                decodePatternText(PatternUtil.patternData[23], PatternUtil.patternData[23], PatternUtil.patternData[23]|0x48),
                decodePatternText(PatternUtil.patternData[23], PatternUtil.patternData[23], PatternUtil.patternData[23]|0x30)));
        System.out.println(expandWildcards(decodePatternText(50, -PatternUtil.patternData[50], PatternUtil.patternData[23])));
        System.out.println(expandWildcards(decodePatternText(50, -PatternUtil.patternData[60], baseKey|0x42)));
        System.out.println(expandWildcards(decodePatternText(50, PatternUtil.patternData[23], PatternUtil.patternData[23]|0x18)));
    }
}
