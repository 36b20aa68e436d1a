/*
 * Stand-in (not the real server) for the VFSVR certificate status server that
 * com.lordara.cpv.vfsvf.VFSVRClient talks to. Binary framing as the client writes and reads it
 * (big-endian ints): request = total length, 0, certificate count, then length + DER per
 * certificate; answer = body length, then a 3-byte result code, a length-prefixed message, the
 * entry count and per certificate a length-prefixed entry of a 2-char status, a 14-char date and
 * a reason. The result code, status labels and dates are this stand-in's own data.
 */
package com.lordara.cpv.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VFSVRStandIn extends StatusServerStandIn {
	private final String message;
	/** Certificates parsed from the requests. */
	public final List<X509Certificate> certificates = Collections.synchronizedList(new ArrayList<X509Certificate>());

	/**
	 * @param resultCode 3 characters sent as the result code
	 * @param message text sent with it
	 * @param unknownStatus 2 characters answered for a serial without a status
	 */
	public VFSVRStandIn(String resultCode, String message, String unknownStatus) throws IOException {
		super(resultCode, unknownStatus);
		this.message = message;
	}

	protected void handle(Socket socket, InputStream in, OutputStream out) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] body = new byte[din.readInt()];
		din.readFully(body);
		requests.add(body);
		DataInputStream req = new DataInputStream(new ByteArrayInputStream(body));
		req.readInt();
		int count = req.readInt();
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (int i = 0; i < count; i++) {
				byte[] der = new byte[req.readInt()];
				req.readFully(der);
				certs.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der)));
			}
		} catch (CertificateException e) {
			throw new IOException(e);
		}
		certificates.addAll(certs);

		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(answer);
		dout.write(resultCode.getBytes("US-ASCII"));
		byte[] msg = message.getBytes("US-ASCII");
		dout.writeInt(msg.length);
		dout.write(msg);
		dout.writeInt(certs.size());
		for (X509Certificate cert : certs) {
			BigInteger serial = cert.getSerialNumber();
			byte[] entry = (statusOf(serial) + "00000000000000" + "serial " + serial).getBytes("US-ASCII");
			dout.writeInt(entry.length);
			dout.write(entry);
		}
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(answer.size());
		o.write(answer.toByteArray());
	}
}
