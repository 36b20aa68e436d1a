package com.lordara.license.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.license.LicenceRepositoryStandIn;

/**
 * The licence repository is a stand-in on this machine that refuses every request: the loader
 * keeps no entries and may start again.
 */
public class RemoteLoadTest {

	private LicenceRepositoryStandIn repository;

	@Before
	public void startRepository() throws Exception {
		repository = new LicenceRepositoryStandIn();
		LicenseLoader.remoteUrl = repository.url("/licence");
		LicenseLoader.licenseEntries = null;
	}

	@After
	public void stopRepository() {
		repository.close();
	}

	@Test
	public void refusedLoadKeepsNoEntriesAndCanBeRetried() throws Exception {
		LicenseLoader.startRemoteLoad();
		assertTrue(repository.requests.tryAcquire(10, TimeUnit.SECONDS));
		long end = System.currentTimeMillis() + 10000;
		// a new start is possible once the refused load has ended
		while (repository.requests.availablePermits() == 0 && System.currentTimeMillis() < end) {
			LicenseLoader.startRemoteLoad();
			Thread.sleep(50);
		}
		assertTrue(repository.requests.tryAcquire(10, TimeUnit.SECONDS));
		assertNull(LicenseLoader.licenseEntries);
	}
}
