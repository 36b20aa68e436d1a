/*
 * Writes a two-entry ISO-8859-1 properties file into a temporary folder, points a
 * PropertiesManager at it, and checks that read(true) loads both values and calls each callback of
 * the registered PropertiesOutCycle exactly once.
 */
package com.lordara.core.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lordara.TestFiles;

/** PropertiesManager (and its ConfigStore) on a settings file the test writes. */
public class PropertiesManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheFileAndCallsTheCycleBack() throws Exception {
		File f = TestFiles.write(tmp.getRoot(), "manager.properties", "timeout=30\nhost=localhost\n".getBytes("ISO-8859-1"));

		// calls[0] counts confirmFirst and calls[1] counts confirmSecond; an array is used because
		// the anonymous class can only use a final reference, so the counters change inside it
		// rather than a local being reassigned.
		final int[] calls = new int[2];
		PropertiesManager pm = new PropertiesManager();
		pm.setPropertyFilePath(f.getPath());
		pm.setPropertiesOutCycle(new PropertiesOutCycle() {
			public void confirmFirst() {
				calls[0]++;
			}

			public void confirmSecond() {
				calls[1]++;
			}
		});
		pm.read(true);
		assertEquals("30", pm.getSingleProperty("timeout"));
		assertEquals("localhost", pm.getSingleProperty("host"));
		assertArrayEquals(new int[] { 1, 1 }, calls);
	}
}
