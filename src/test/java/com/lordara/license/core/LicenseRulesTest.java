/*
 * Builds LicenseInfo objects by hand and expects DefaultLicenseVerifier.doVerify or
 * LicenseManager_v20.createVerifier to throw. The refusal helper turns the exception into its
 * error code and fails the test if verification passes.
 */
package com.lordara.license.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseVerifier;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

/** The rules of the v20 verifier, each shown refusing. */
public class LicenseRulesTest {

	private static final long DAY = 24L * 3600 * 1000;

	private static int refusal(LicenseVerifier v) {
		try {
			v.doVerify();
		} catch (LicenseException e) {
			return e.getErrorCode();
		}
		fail("use allowed");
		return 0;
	}

	/**
	 * Offsets are milliseconds from now: dated(2, -3 * DAY, -DAY) gives a window that opened three
	 * days ago and closed yesterday.
	 */
	private static LicenseInfo dated(int level, long from, long until) {
		LicenseInfo info = new LicenseInfo("test");
		info.setLevel(level);
		info.setReleaseDate(new Date(System.currentTimeMillis() + from));
		info.setUpdateDate(new Date(System.currentTimeMillis() + until));
		return info;
	}

	@Test
	public void noEntryForTheInstalledVersionIsRefused() throws Exception {
		try {
			new LicenseManager_v20("").createVerifier("1.0");
			fail("verifier created");
		} catch (LicenseException e) {
			assertEquals(LicenseException.INVALID_PRODUCT, e.getErrorCode());
		}
	}

	@Test
	public void dateWindow() {
		// expired, and not yet valid
		assertEquals(LicenseException.NOT_VALID_DATE,
			refusal(new DefaultLicenseVerifier(dated(2, -3 * DAY, -DAY), new UsageLimiter(0, 0))));
		assertEquals(LicenseException.NOT_VALID_DATE,
			refusal(new DefaultLicenseVerifier(dated(2, DAY, 3 * DAY), new UsageLimiter(0, 0))));
		// The same past window at level 3 ends in INVALID_LICENSEFILE instead of NOT_VALID_DATE,
		// so the level changes which code is raised.
		assertEquals(LicenseException.INVALID_LICENSEFILE,
			refusal(new DefaultLicenseVerifier(dated(3, -3 * DAY, -DAY), new UsageLimiter(0, 0))));
	}

	@Test
	public void callerAccessLists() {
		// the caller of doVerify is on the deny list
		LicenseInfo denied = new LicenseInfo("test");
		denied.setVariant(2);
		// The test class's own name is listed because it is the class that calls doVerify through
		// refusal.
		denied.addDomain(LicenseRulesTest.class.getName());
		assertEquals(LicenseException.NOT_GRANTED_ACCESS,
			refusal(new DefaultLicenseVerifier(denied, new UsageLimiter(0, 0))));
		// the caller is missing from the allow list
		LicenseInfo notAllowed = new LicenseInfo("test");
		notAllowed.setStatus(2);
		// Only String is listed, so the calling test class is absent from the allow list.
		notAllowed.addTag(String.class.getName());
		assertEquals(LicenseException.NOT_GRANTED_ACCESS,
			refusal(new DefaultLicenseVerifier(notAllowed, new UsageLimiter(0, 0))));
	}
}
