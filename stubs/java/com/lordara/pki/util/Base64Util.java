// Stand-in replacing the maker's com.lordara.pki.util.Base64Util (not available): standard Base64 (RFC 4648, '='
// padding, no line breaks). Decoding skips white space and NUL filler and throws IOException on anything else that
// is not Base64, as the callers expect (written by hand: java.util.Base64 needs Android API 26).
package com.lordara.pki.util;

import java.io.IOException;

public class Base64Util {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static final int[] VALUES = new int[128];

    static {
        java.util.Arrays.fill(VALUES, -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            VALUES[ALPHABET[i]] = i;
        }
    }

    public static byte[] encode(byte[] data) {
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        int o = 0;
        for (int i = 0; i < data.length; i += 3) {
            int n = data.length - i;
            int b = (data[i] & 0xff) << 16 | (n > 1 ? (data[i + 1] & 0xff) << 8 : 0) | (n > 2 ? data[i + 2] & 0xff : 0);
            out[o++] = (byte) ALPHABET[b >>> 18];
            out[o++] = (byte) ALPHABET[(b >>> 12) & 0x3f];
            out[o++] = (byte) (n > 1 ? ALPHABET[(b >>> 6) & 0x3f] : '=');
            out[o++] = (byte) (n > 2 ? ALPHABET[b & 0x3f] : '=');
        }
        return out;
    }

    public static byte[] decode(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("no Base64 input");
        }
        byte[] chars = new byte[data.length];
        int len = 0;
        for (byte c : data) {
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n' && c != 0) {
                chars[len++] = c;
            }
        }
        int pad = 0;
        while (pad < 2 && len - pad > 0 && chars[len - pad - 1] == '=') {
            pad++;
        }
        if (len % 4 != 0) {
            throw new IOException("Base64 input length is not a multiple of 4");
        }
        byte[] out = new byte[len / 4 * 3 - pad];
        int o = 0;
        int bits = 0;
        for (int i = 0; i < len - pad; i++) {
            int c = chars[i];
            int v = c >= 0 && c < 128 ? VALUES[c] : -1;
            if (v < 0) {
                throw new IOException("not a Base64 character: " + (char) (c & 0xff));
            }
            bits = bits << 6 | v;
            if (i % 4 == 3) {
                out[o++] = (byte) (bits >> 16);
                out[o++] = (byte) (bits >> 8);
                out[o++] = (byte) bits;
                bits = 0;
            }
        }
        int rest = (len - pad) % 4;
        if (rest == 2) {
            out[o] = (byte) (bits >> 4);
        } else if (rest == 3) {
            out[o++] = (byte) (bits >> 10);
            out[o] = (byte) (bits >> 2);
        }
        return out;
    }
}
