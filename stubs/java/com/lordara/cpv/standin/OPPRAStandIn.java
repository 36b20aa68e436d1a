/*
 * Stand-in (not the real server) for the "OPPRA" text status server that
 * com.lordara.cpv.manager.impl.OPPRACertStatusManager talks to over TCP. It reads the request
 * until the client pauses, takes the '$' field that starts with a serial of its own data (12
 * characters, decimal, left-padded; none: unknown) and answers in the client's framing: 24 header
 * bytes, a 3-character result code, then '$'-separated fields with the status label as field 10.
 * It closes the connection after answering (the client reads until the end of the stream).
 */
package com.lordara.cpv.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;

public class OPPRAStandIn extends StatusServerStandIn {
	public OPPRAStandIn(String resultCode, String unknownStatus) throws IOException {
		super(resultCode, unknownStatus);
	}

	/**
	 * The serial of a request: a '$' field whose first 12 characters, padding dropped, are a
	 * serial of this stand-in's data, or null.
	 */
	public BigInteger serialOf(byte[] request) {
		for (String field : new String(request).split("\\$")) {
			String digits = field.substring(0, Math.min(12, field.length())).replaceAll("^[^1-9]+", "");
			if (field.length() >= 12 && digits.matches("[0-9]+") && knows(new BigInteger(digits)))
				return new BigInteger(digits);
		}
		return null;
	}

	protected void handle(Socket socket, InputStream in, OutputStream out) throws IOException {
		answerText(socket, in, out, this::serialOf, 10, 10);
	}
}
