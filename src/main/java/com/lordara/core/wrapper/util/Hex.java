package com.lordara.core.wrapper.util;

/** Hex text of bytes: two upper-case digits per byte. */
public class Hex {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** Two digits per byte, no separators. */
	public static String dumpHex(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			sb.append(dumpHex(data[i]));
		}
		return sb.toString();
	}

	public static String dumpHex(byte b) {
		return new String(new char[] { DIGITS[(b >> 4) & 0x0f], DIGITS[b & 0x0f] });
	}

	/** Reads two hex digits per byte (either case); an odd last digit or a non-digit gives null. */
	public static byte[] parseHexaString(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	public static String prettyDump(byte[] data) {
		return prettyDump(data, 16, ' ');
	}

	/** Bytes as hex separated by sep, a new line after every perLine bytes. */
	public static String prettyDump(byte[] data, int perLine, char sep) {
		if (data == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(perLine > 0 && i % perLine == 0 ? '\n' : sep);
			}
			sb.append(dumpHex(data[i]));
		}
		return sb.toString();
	}
}
