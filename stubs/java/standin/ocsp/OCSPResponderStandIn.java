/*
 * Stand-in for an OCSP responder (RFC 6960 over HTTP), for tests; no server of the product or its
 * maker is rebuilt here. A JDK HttpServer on 127.0.0.1 (free port) answers each request body with a
 * BasicOCSPResponse built and signed by BouncyCastle's OCSP classes: "revoked" for the serial
 * numbers on its own list, "good" for other certificates of its issuer, "unknown" for any other
 * issuer. Given a user name, it answers requests without those HTTP Basic credentials with 401.
 */
package standin.ocsp;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OCSPResponderStandIn {

	private final HttpServer server;
	private final X509Certificate issuer;
	private final PrivateKey issuerKey;
	private final Map<BigInteger, Date> revoked = new ConcurrentHashMap<BigInteger, Date>();

	/**
	 * Starts the responder; it signs with the issuing CA's own key.
	 *
	 * @param user HTTP Basic user name required, or null for none
	 */
	public OCSPResponderStandIn(X509Certificate issuer, PrivateKey issuerKey, final String user,
			final String password) throws IOException {
		this.issuer = issuer;
		this.issuerKey = issuerKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		HttpContext ctx = server.createContext("/", this::handle);
		if (user != null) {
			ctx.setAuthenticator(new BasicAuthenticator("ocsp") {
				public boolean checkCredentials(String u, String p) {
					return user.equals(u) && password.equals(p);
				}
			});
		}
		server.start();
	}

	public void revoke(BigInteger serial, Date when) {
		revoked.put(serial, when);
	}

	public URL getURL() throws IOException {
		return new URL("http", "127.0.0.1", server.getAddress().getPort(), "/ocsp");
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] answer;
		try {
			answer = respond(readAll(ex.getRequestBody()));
		} catch (Exception e) {
			try {
				answer = new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
			} catch (OCSPException e2) {
				throw new IOException(e2);
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/ocsp-response");
		ex.sendResponseHeaders(200, answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	private byte[] respond(byte[] body) throws Exception {
		OCSPReq req = new OCSPReq(body);
		X509CertificateHolder issuerHolder = new JcaX509CertificateHolder(issuer);
		DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
		BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(issuerHolder.getSubject()));
		Date now = new Date();
		for (Req r : req.getRequestList()) {
			CertificateID id = r.getCertID();
			CertificateStatus status;
			if (!id.matchesIssuer(issuerHolder, digests)) {
				status = new UnknownStatus();
			} else if (revoked.containsKey(id.getSerialNumber())) {
				status = new RevokedStatus(revoked.get(id.getSerialNumber()), CRLReason.keyCompromise);
			} else {
				status = CertificateStatus.GOOD;
			}
			builder.addResponse(id, status, now, new Date(now.getTime() + 3600000L));
		}
		BasicOCSPResp basic = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey),
				new X509CertificateHolder[] { issuerHolder }, now);
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}
}
