/*
 * Stand-in (not the real server) for the "OCSPGD" text status server that
 * com.lordara.cpv.manager.impl.OCSPGDCertStatusManager talks to over TCP. It reads the request
 * until the client pauses, splits it on '$' (issuer, key id, serial in hex, location, ...),
 * takes the hex field that is a serial of its own data (none: unknown) and answers in the client's framing: 24 header bytes,
 * a 3-character result code, then '$'-separated fields with the status label as field 5.
 * It closes the connection after answering (the client reads until the end of the stream).
 */
package com.lordara.cpv.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;

public class OCSPGDStandIn extends StatusServerStandIn {
	public OCSPGDStandIn(String resultCode, String unknownStatus) throws IOException {
		super(resultCode, unknownStatus);
	}

	/** The serial of a request: the '$' field in hex that is a serial of this stand-in's data, or null. */
	public BigInteger serialOf(byte[] request) {
		for (String field : new String(request).split("\\$")) {
			if (field.trim().matches("[0-9A-Fa-f :]{1,60}")) {
				BigInteger serial = new BigInteger(field.replaceAll("[ :]", ""), 16);
				if (knows(serial)) return serial;
			}
		}
		return null;
	}

	protected void handle(Socket socket, InputStream in, OutputStream out) throws IOException {
		answerText(socket, in, out, this::serialOf, 16, 5);
	}
}
