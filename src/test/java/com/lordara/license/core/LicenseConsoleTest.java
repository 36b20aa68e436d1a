package com.lordara.license.core;

import static org.junit.Assert.assertTrue;

import com.lordara.TestFiles;
import com.lordara.license.LocalSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the console licence tool through standard input until the input ends. */
public class LicenseConsoleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void menuLoadConfigurationAndSystemInfo() throws Exception {
		File missing = new File(tmp.getRoot(), "missing.lic");
		File notLicence = TestFiles.write(tmp.getRoot(), "plain.lic", "no licence here\n".getBytes());
		String input = "3\n\n"                            // system info
			+ "1\n" + missing.getPath() + "\n\n"          // load a missing file
			// load a file that is no licence: stderr shows the LicenseException's trace, then the
			// NullPointerException of LicenseFileLoader.getContent, as no content was read
			+ "1\n" + notLicence.getPath() + "\n"
			+ "2\n"                                       // configuration panel
			+ "4\n\n"                                     // write: nothing valid to sign
			+ "2\nTESTPRODUCT\n";                         // new entry, opens its settings
		InputStream in = System.in;
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream stdout = new ByteArrayOutputStream(), stderr = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			System.setOut(new PrintStream(stdout, true, "UTF-8"));
			System.setErr(new PrintStream(stderr, true));
			LicenseConsole.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		String shown = stdout.toString("UTF-8");
		String[] addresses = LocalSystem.getLocalHostAddress();
		for (int i = 0; addresses != null && i < addresses.length; i++)
			assertTrue(addresses[i], shown.contains(addresses[i]));
		assertTrue("missing", shown.contains(missing.getPath()));
		assertTrue("stderr", stderr.toString().contains("com.lordara.license.LicenseException"));
		assertTrue("stderr", stderr.toString().contains("java.lang.NullPointerException"));
		assertTrue("write refused", shown.contains("항목이 올바르지 않아 라이선스를 저장하지 않습니다."));
		// the new entry's settings panel replaced the configuration panel
		String afterAdd = shown.substring(shown.lastIndexOf("제품명"));
		assertTrue(afterAdd.contains("설정"));
		assertTrue(!afterAdd.contains("라이선스 항목 추가"));
	}
}
