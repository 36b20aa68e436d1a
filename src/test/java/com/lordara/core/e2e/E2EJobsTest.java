package com.lordara.core.e2e;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Issue 7, job 5: the E2E seed and session key and the permutation table built from them. */
public class E2EJobsTest {

	@Test
	public void seedSessionKeyAndPermutationTable() {
		long salt = 1234567890L;
		long seed = IniPluginSeedManager.generateSeed(209, 333, salt);
		int custom = IniPluginSeedManager.makeCustomMS(209);
		int partner = IniPluginSeedManager.makePartnerMS(333);
		assertEquals(0x7fffffffL & (salt ^ custom ^ partner), seed);

		byte[] key = IniPluginSeedManager.generateSessionKey(209, 333, salt);
		assertNotNull("session key", key);
		assertEquals(16, key.length);
		assertArrayEquals(key, IniPluginSeedManager.generateSessionKey(209, 333, salt));
		assertFalse(Arrays.equals(key, IniPluginSeedManager.generateSessionKey(209, 333, salt + 1)));

		int[] table = new IniPluginPermutationTable(seed, key).getTable();
		int[] sorted = table.clone();
		Arrays.sort(sorted);
		for (int i = 0; i < 256; i++) {
			assertEquals(i, sorted[i]);
		}
		assertArrayEquals(table, new IniPluginPermutationTable(seed, key).getTable());
		assertFalse(Arrays.equals(table, new IniPluginPermutationTable(seed + 1, key).getTable()));
	}
}
