/*
 * Checks that IniPluginSeedManager's seed equals the salt XOR the makeCustomMS and makePartnerMS
 * values kept to 31 bits, and that its session key is 16 bytes, repeats for the same inputs and
 * changes with the salt.
 */
package com.lordara.core.e2e;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** The E2E seed and the session key. */
public class E2EJobsTest {

	@Test
	public void seedAndSessionKey() {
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
	}
}
