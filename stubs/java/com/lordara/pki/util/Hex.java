// Stand-in replacing the maker's com.lordara.pki.util.Hex (not available): hex text of bytes for logging.
package com.lordara.pki.util;

public class Hex {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String dumpHex(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return sb.toString();
    }
}
