package com.lordara.core.e2e;

import java.util.Random;

/**
 * A permutation of the 256 byte values, drawn from a seed and a session key (both from
 * IniPluginSeedManager). The same seed and key always give the same table.
 */
public class IniPluginPermutationTable {
	private final int[] table = new int[256];

	public IniPluginPermutationTable(long seed, byte[] key) {
		for (int i = 0; i < table.length; i++) {
			table[i] = i;
		}
		Random random = new Random(seed);
		for (int i = table.length - 1; i > 0; i--) {
			int k = key == null || key.length == 0 ? 0 : key[i % key.length] & 0xff;
			int j = (random.nextInt(i + 1) + k) % (i + 1);
			int t = table[i];
			table[i] = table[j];
			table[j] = t;
		}
	}
}
