package com.lordara.license.v15;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseCheckerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The stand-alone checker has no embedded public key: a licence it reads is never verified. */
	@Test
	public void writtenLicenceFailsTheDataCheck() throws Exception {
		File f = tmp.newFile("v15.lic");
		FileOutputStream os = new FileOutputStream(f);
		os.write("product test\nsite test\nsignature AAAA\n".getBytes());
		os.close();
		LicenseChecker.init(f.getPath());
		try {
			LicenseChecker.dataVerify();
			fail("licence data accepted");
		} catch (LicenseException expected) {
		}
	}

	@Test
	public void missingOrEmptyPathIsRefused() {
		String[] paths = { new File(tmp.getRoot(), "none.lic").getPath(), "", null };
		for (String path : paths) {
			try {
				LicenseChecker.init(path);
				fail(String.valueOf(path));
			} catch (LicenseException expected) {
			}
		}
	}
}
