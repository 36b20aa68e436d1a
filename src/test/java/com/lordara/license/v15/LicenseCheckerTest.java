/*
 * Drives the static LicenseChecker. init(path) reads a licence file and dataVerify() then checks
 * its data, so init must run first; both report failure as LicenseException.
 */
package com.lordara.license.v15;

import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.TestFiles;

public class LicenseCheckerTest {

	/**
	 * Each test gets a fresh directory, which is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The stand-alone checker has no embedded public key: a licence it reads is never verified. */
	@Test
	public void writtenLicenceFailsTheDataCheck() throws Exception {
		// A minimal licence with product, site and signature lines.
		File f = TestFiles.write(tmp.getRoot(), "v15.lic", "product test\nsite test\nsignature AAAA\n".getBytes());
		LicenseChecker.init(f.getPath());
		try {
			LicenseChecker.dataVerify();
			fail("licence data accepted");
		} catch (LicenseException expected) {
		}
	}

	@Test
	public void missingOrEmptyPathIsRefused() {
		// A file that does not exist, an empty string and null: each must make init throw.
		String[] paths = { new File(tmp.getRoot(), "none.lic").getPath(), "", null };
		for (String path : paths) {
			try {
				LicenseChecker.init(path);
				// String.valueOf keeps the failure message printable when path is null.
				fail(String.valueOf(path));
			} catch (LicenseException expected) {
			}
		}
	}
}
