/*
 * Runs HttpOCSPClient, HttpOCSPRequest and OCSPHandler against OCSP responders on 127.0.0.1. One
 * responder is open and one needs basic authentication; both are started before all tests with the
 * same CA key and the same revoked serial. One test adds a server that drops every exchange
 * without answering. Each answer goes through single(), which requires SUCCESSFUL status, verifies
 * the signature with the CA key and returns the first entry. The tests cover the sync and async
 * paths, 401 handling, one retry on a dropped connection, and separate responses for separate
 * request objects.
 */
package com.lordara.core.ocsp.net;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lordara.core.ocsp.BasicResponse;
import com.lordara.core.ocsp.OCSPException;
import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.ocsp.SingleResponse;
import com.lordara.core.x509.OCSPHandler;
import com.lordara.TestPki;

import standin.ocsp.OCSPResponderStandIn;

/** Asking an OCSP responder over HTTP (stand-in on 127.0.0.1) about a good and a revoked certificate. */
public class HttpOCSPJobsTest {
	private static final String CA_DN = "CN=OCSP Test CA, O=Test, C=KR";
	/**
	 * A day before now, truncated to whole seconds so that the time read back from a response
	 * equals it.
	 */
	private static final Date REVOKED_AT = new Date(System.currentTimeMillis() / 1000 * 1000 - 86400000L);
	private static X509Certificate ca, good, revoked;
	private static OCSPResponderStandIn open, guarded;

	@BeforeClass
	public static void start() throws Exception {
		KeyPair caKeys = TestPki.keyPair();
		ca = TestPki.root(CA_DN, caKeys);
		good = new TestPki.Cert("CN=Good, O=Test, C=KR", TestPki.keyPair().getPublic(), CA_DN, caKeys).issue();
		revoked = new TestPki.Cert("CN=Revoked, O=Test, C=KR", TestPki.keyPair().getPublic(), CA_DN, caKeys).issue();
		// The last two arguments are a user name and password; with null the responder answers
		// without authentication.
		open = new OCSPResponderStandIn(ca, caKeys.getPrivate(), null, null);
		guarded = new OCSPResponderStandIn(ca, caKeys.getPrivate(), "ocspuser", "secret");
		for (OCSPResponderStandIn r : new OCSPResponderStandIn[] { open, guarded }) {
			r.revoke(revoked.getSerialNumber(), REVOKED_AT);
		}
	}

	@AfterClass
	public static void stop() {
		open.stop();
		guarded.stop();
	}

	/**
	 * Fails unless the status is SUCCESSFUL and the CA key verifies the basic response, then
	 * returns its first single response; every request here names one certificate.
	 */
	private static SingleResponse single(OCSPResponse res) throws Exception {
		assertEquals(OCSPResponse.SUCCESSFUL, res.getStatus());
		BasicResponse basic = (BasicResponse) res.getResponse();
		basic.verify(ca.getPublicKey());
		return basic.getResponseAt(0);
	}

	@Test
	public void queryGoodAndRevokedSyncAndAsync() throws Exception {
		HttpOCSPClient client = new HttpOCSPClient(open.getURL());
		client.setTimeout(10000);
		assertTrue(single(client.query(new OCSPRequest(good, ca))).isStatusGood());
		SingleResponse r = single(client.query(new OCSPRequest(revoked, ca)));
		assertTrue(r.isStatusRevoked());
		assertEquals(REVOKED_AT, r.getRevocationTime());
		assertEquals(revoked.getSerialNumber(), r.getCertID().getSerialNumber());

		// Capacity 1 is enough because exactly one callback is expected; poll waits up to 20
		// seconds and gives null if neither callback runs.
		final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(1);
		OCSPRequest asyncReq = new OCSPRequest(revoked, ca);
		client.queryAsync(asyncReq, new AsyncCallback() {
			public void handleResult(OCSPResponse response, URL url, OCSPRequest request) {
				results.add(response);
			}

			public void handleError(Exception error, URL url, OCSPRequest request) {
				results.add(error);
			}
		});
		Object got = results.poll(20, TimeUnit.SECONDS);
		// An error passed to handleError would arrive as an Exception and fail this check.
		assertTrue(got instanceof OCSPResponse);
		assertTrue(single((OCSPResponse) got).isStatusRevoked());
	}

	@Test
	public void basicAuthenticationAndHttpErrorStatus() throws Exception {
		HttpOCSPClient client = new HttpOCSPClient(guarded.getURL().toString());
		client.setTimeout(10000);
		try {
			// Without credentials the 401 must reach the caller as an IOException and not as an
			// OCSP response.
			client.query(new OCSPRequest(good, ca));
			fail("answered without credentials");
		} catch (IOException expected) {
			// the responder answered 401
		}
		client.setBasicAuthentication("ocspuser", "secret");
		assertTrue(single(client.query(new OCSPRequest(good, ca))).isStatusGood());
	}

	@Test
	public void responderClosingWithoutAnswerIsAskedTwiceThenFails() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the system pick a free port; the handler reads the body, counts the request
		// and throws, so the exchange closes with no response.
		HttpServer mute = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mute.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			asked.incrementAndGet();
			throw new IOException("closed without an answer");
		});
		mute.start();
		try {
			HttpOCSPClient client = new HttpOCSPClient("http://127.0.0.1:" + mute.getAddress().getPort() + "/ocsp");
			client.setTimeout(10000);
			try {
				client.query(new OCSPRequest(good, ca));
				fail("answered by a closed connection");
			} catch (IOException expected) {
			}
			// A count of two means the client sent the request once more and then gave up with an
			// IOException.
			assertEquals(2, asked.get());
		} finally {
			// stop(0) shuts the server down at once, without waiting for open exchanges.
			mute.stop(0);
		}
	}

	@Test
	public void httpOCSPRequestAndHandler() throws Exception {
		HttpOCSPRequest http = new HttpOCSPRequest(open.getURL());
		// request returns the HTTP status and keeps the parsed answer for getOCSPResponse.
		assertEquals(200, http.request(new OCSPRequest(revoked, ca)));
		assertTrue(single(http.getOCSPResponse()).isStatusRevoked());

		OCSPHandler handler = new OCSPHandler();
		handler.getResponseType(open.getURL().toString(), new OCSPRequest(good, ca), null);
		assertTrue(((SingleResponse) handler.getResponse().nextElement()).isStatusGood());
		assertEquals(ca, handler.getCert()[0]);
		// cert_verify with the CA key must not throw, because the responder signed with that key.
		handler.cert_verify(ca.getPublicKey());

		// The guarded responder answers 401, which request returns as its status, and no parsed
		// response is kept.
		HttpOCSPRequest refused = new HttpOCSPRequest(guarded.getURL().toString(), "20000");
		assertEquals(401, refused.request(new OCSPRequest(good, ca)));
		assertNull(refused.getOCSPResponse());
		assertTrue(single(http.getOCSPResponse()).isStatusRevoked());	// each request keeps its own response
		try {
			// Unlike HttpOCSPRequest, the handler turns the 401 into an OCSPException.
			handler.getResponseType(guarded.getURL().toString(), new OCSPRequest(good, ca), null, "20000");
			fail("answered without credentials");
		} catch (OCSPException expected) {
			// the HTTP 401 of the responder, reported by the handler
		}
	}
}
