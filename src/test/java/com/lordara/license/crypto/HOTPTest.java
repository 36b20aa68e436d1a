package com.lordara.license.crypto;

import static org.junit.Assert.assertEquals;

import com.lordara.provider.crypto.LordaraProvider;

import org.junit.BeforeClass;
import org.junit.Test;

public class HOTPTest {

	@BeforeClass
	public static void provider() {
		LordaraProvider.addAsProvider(false, false);
	}

	/** RFC 4226 appendix D: secret "12345678901234567890", counters 0 to 9, six digits. */
	@Test
	public void generatesTheRfc4226TestValues() {
		String[] expected = { "755224", "287082", "359152", "969429", "338314",
			"254676", "287922", "162583", "399871", "520489" };
		byte[] secret = "12345678901234567890".getBytes();
		HOTP hotp = new HOTP();
		for (int counter = 0; counter < expected.length; counter++)
			assertEquals(expected[counter], hotp.generateOTP(secret, counter, 6, false, -1));
	}

	/** The fixed truncation offset is used only when four bytes follow it; 16 falls back to dynamic. */
	@Test
	public void truncationOffsetAndChecksum() {
		byte[] secret = "12345678901234567890".getBytes();
		HOTP hotp = new HOTP();
		assertEquals(hotp.generateOTP(secret, 1, 6, false, -1), hotp.generateOTP(secret, 1, 6, false, 16));
		assertEquals(3, hotp.checkSum(7992739871L, 10));
		String withCheck = hotp.generateOTP(secret, 0, 6, true, -1);
		assertEquals("755224" + hotp.checkSum(755224, 6), withCheck);
	}
}
