/*
 * Rebuilds a number as text from its byte table and parses it as a long. It passes that long with
 * two fixed arguments to IniPluginSeedManager for a seed and a session key, then builds an
 * IniPluginPermutationTable from both and discards it.
 */
package com.lordara.core.e2e;

public class Test {

	private static final byte[] table = {89, -3, -61, -68, 3, -6, 6, -4, 4, 0, 6, -6, 5};

	public static void main(String[] args) {

		String conf = dcp();

		// Long.parseLong throws NumberFormatException unless the rebuilt text is a plain decimal.
		long seed = IniPluginSeedManager.generateSeed(209, 333, Long.parseLong(conf));
		byte[] sessionKey = IniPluginSeedManager.generateSessionKey(209, 333, Long.parseLong(conf));

		new IniPluginPermutationTable(seed, sessionKey);
	}

	// Rebuilds the numeric seed text from the table: each byte is derived from the previous one.
	private static String dcp() {
		byte[] bytes = table;
		byte shift = bytes[9];
		int keyValue = shift * 3 + 52, keyIndex = 3 - shift * 2;
		byte[] array = new byte[10 - shift * 4];
		int i = -1, max = array.length - 1;
		
		if (bytes == null) {
			keyValue = keyIndex - keyValue + 1;
		}

		while (true) {
			i++;
			array[i] = (byte) keyValue;
			if (i == max) {
				return new String(array, 0);
			}
			keyIndex++;
			keyValue = keyValue - bytes[keyIndex] + 1;
		}
	}
}
