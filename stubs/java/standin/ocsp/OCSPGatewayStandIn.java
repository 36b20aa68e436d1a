/*
 * Stand-in for the vendor's binary OCSP gateway (the server OCSPRequestApi talks to), for tests;
 * no server of the product or its maker is rebuilt here. It listens on 127.0.0.1 (free port) and
 * speaks the framing the client writes and reads. Request: int total, int count, then count times
 * {int length, certificate DER}. Answer: int total, a 3-byte result code, int count, then count
 * times {int length, body}, each body a 2-char status, a 14-char revocation time (yyyyMMddHHmmss,
 * blank when not revoked) and a reason text, from its own list of revoked serial numbers. The codes
 * are this stand-in's own (result "SIM"; status "00" good, "01" revoked); the real gateway's codes
 * are not known here.
 */
package standin.ocsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OCSPGatewayStandIn implements Runnable {

	/** This stand-in's result code for a processed request. */
	public static final String RESULT = "SIM";

	private final ServerSocket server;
	private final Map<BigInteger, Date> revoked = new ConcurrentHashMap<BigInteger, Date>();
	private final List<BigInteger> received = new CopyOnWriteArrayList<BigInteger>();

	public OCSPGatewayStandIn() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "ocsp-gateway-stand-in");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void revoke(BigInteger serial, Date when) {
		revoked.put(serial, when);
	}

	/** Serial numbers of the certificates received so far, in order. */
	public List<BigInteger> getReceivedSerials() {
		return received;
	}

	public void stop() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(10000);
				serve(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
			} catch (IOException e) {
				// connection ended or server stopped
			}
		}
	}

	private void serve(DataInputStream in, DataOutputStream out) throws IOException {
		while (true) {
			int total;
			try {
				total = in.readInt();
			} catch (EOFException e) {
				return;
			}
			byte[] message = new byte[total];
			in.readFully(message);
			DataInputStream msg = new DataInputStream(new ByteArrayInputStream(message));
			int count = msg.readInt();
			ByteArrayOutputStream records = new ByteArrayOutputStream();
			DataOutputStream rec = new DataOutputStream(records);
			for (int i = 0; i < count; i++) {
				byte[] der = new byte[msg.readInt()];
				msg.readFully(der);
				byte[] body = status(der).getBytes(StandardCharsets.US_ASCII);
				rec.writeInt(body.length);
				rec.write(body);
			}
			out.writeInt(3 + 4 + records.size());
			out.write(RESULT.getBytes(StandardCharsets.US_ASCII));
			out.writeInt(count);
			out.write(records.toByteArray());
			out.flush();
		}
	}

	private String status(byte[] der) throws IOException {
		BigInteger serial;
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(der));
			serial = cert.getSerialNumber();
		} catch (CertificateException e) {
			throw new IOException(e.toString());
		}
		received.add(serial);
		Date when = revoked.get(serial);
		if (when == null) {
			return "00" + "              " + "good";
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "01" + f.format(when) + "keyCompromise";
	}
}
