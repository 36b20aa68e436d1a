package com.lordara.core.ocsp.api;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import com.lordara.TestPki;
import com.lordara.TestServers;

import standin.ocsp.OCSPGatewayStandIn;

/**
 * The binary OCSP gateway client against a stand-in gateway on 127.0.0.1. The
 * client accepts the records only under a result code it keeps hidden; the stand-in answers with
 * its own code, so the job stops there and the client keeps no records.
 */
public class OCSPRequestApiTest {
	private static final String CA_DN = "CN=OCSP Test CA, O=Test, C=KR";

	@Test
	public void requestRawSendsTheCertificatesAndReadsTheAnswer() throws Exception {
		KeyPair caKeys = TestPki.keyPair();
		X509Certificate good = new TestPki.Cert("CN=Good, O=Test, C=KR", TestPki.keyPair().getPublic(), CA_DN, caKeys).issue();
		X509Certificate revoked = new TestPki.Cert("CN=Revoked, O=Test, C=KR", TestPki.keyPair().getPublic(), CA_DN, caKeys).issue();
		OCSPGatewayStandIn gateway = new OCSPGatewayStandIn();
		gateway.revoke(revoked.getSerialNumber(), new Date());
		try {
			OCSPRequestApi api = new OCSPRequestApi("127.0.0.1", gateway.getPort());
			api.initialize();
			api.setX509Certificates(new X509Certificate[] { good });
			api.requestRAW(revoked);
			assertEquals(Arrays.asList(good.getSerialNumber(), revoked.getSerialNumber()), gateway.getReceivedSerials());
			assertEquals(2, api.getRecordNumber());
			assertEquals(OCSPGatewayStandIn.RESULT, api.getResponseCode());
			// stop: the answer's code is not the client's hidden success code, so no records are kept
			assertNull(api.getOCSPResMsg());
			api.close();
		} finally {
			gateway.stop();
		}
	}

	@Test(expected = OCSPRequestApiConnectException.class)
	public void initializeWithoutGateway() throws Exception {
		new OCSPRequestApi("127.0.0.1", TestServers.freePort()).initialize();
	}
}
