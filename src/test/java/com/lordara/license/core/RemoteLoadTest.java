package com.lordara.license.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The licence repository is a stand-in on this machine that refuses every request: the loader
 * keeps no entries and may start again.
 */
public class RemoteLoadTest {

	private HttpServer repository;
	private final Semaphore requests = new Semaphore(0);

	@Before
	public void startRepository() throws Exception {
		repository = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		repository.createContext("/", exchange -> {
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
			requests.release();
		});
		repository.start();
		LicenseLoader.remoteUrl = "http://127.0.0.1:" + repository.getAddress().getPort() + "/licence";
		LicenseLoader.licenseEntries = null;
	}

	@After
	public void stopRepository() {
		repository.stop(0);
	}

	@Test
	public void refusedLoadKeepsNoEntriesAndCanBeRetried() throws Exception {
		LicenseLoader.startRemoteLoad();
		assertTrue(requests.tryAcquire(10, TimeUnit.SECONDS));
		long end = System.currentTimeMillis() + 10000;
		// a new start is possible once the refused load has ended
		while (requests.availablePermits() == 0 && System.currentTimeMillis() < end) {
			LicenseLoader.startRemoteLoad();
			Thread.sleep(50);
		}
		assertTrue(requests.tryAcquire(10, TimeUnit.SECONDS));
		assertNull(LicenseLoader.licenseEntries);
	}
}
