/*
 * Stand-in (not the real server): base of the small TCP stand-ins for the certificate status
 * servers that cpv's VFSVR, OCSPGD and OPPRA managers ask. It listens on 127.0.0.1 on a free port,
 * keeps every request it gets, and answers from its own data: a status label per certificate
 * serial, and another label for serials it does not know. The labels and result codes are chosen
 * by whoever starts it; none of them is a value of the real protocol.
 */
package com.lordara.cpv.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StatusServerStandIn implements AutoCloseable {
	private final Map<BigInteger, String> statuses = new HashMap<BigInteger, String>();
	/** 3 characters sent as the result code. */
	protected final String resultCode;
	private final String unknownStatus;
	/** Every request received, in order. */
	public final List<byte[]> requests = Collections.synchronizedList(new ArrayList<byte[]>());
	private final ServerSocket server;
	private final Thread thread;

	/**
	 * @param resultCode 3 characters sent as the result code
	 * @param unknownStatus label answered for a serial without a status
	 */
	protected StatusServerStandIn(String resultCode, String unknownStatus) throws IOException {
		this.resultCode = resultCode;
		this.unknownStatus = unknownStatus;
		this.server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		this.thread = new Thread(new Runnable() {
			public void run() {
				serve();
			}
		}, getClass().getSimpleName());
		this.thread.setDaemon(true);
		this.thread.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Sets the status label answered for a serial. */
	public void setStatus(BigInteger serial, String label) {
		statuses.put(serial, label);
	}

	/** True when the serial is in this stand-in's data. */
	protected boolean knows(BigInteger serial) {
		return statuses.containsKey(serial);
	}

	protected String statusOf(BigInteger serial) {
		String label = serial == null ? null : statuses.get(serial);
		return label == null ? unknownStatus : label;
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(5000);
				handle(socket, socket.getInputStream(), socket.getOutputStream());
				socket.getOutputStream().flush();
			} catch (IOException e) {
				// closed, or one bad exchange; wait for the next
			}
		}
	}

	/** Reads one request, records it and writes the answer; the socket is closed afterwards. */
	protected abstract void handle(Socket socket, InputStream in, OutputStream out) throws IOException;

	/**
	 * Reads a text request that is not length-framed at a known place: everything until the
	 * client pauses for 300 ms (the clients write a request in one piece and then wait).
	 */
	protected static byte[] readUntilPause(Socket socket, InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int n = in.read(chunk);
		if (n > 0) buf.write(chunk, 0, n);
		socket.setSoTimeout(300);
		try {
			while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
		} catch (SocketTimeoutException e) {
			// pause: request complete
		}
		return buf.toByteArray();
	}

	/**
	 * Answers a text request: reads it until the client pauses and records it, then writes the first
	 * 24 bytes of the request echoed back (the request's own header and time), the 3-character
	 * result code, one space, and 11 fields joined by '$': the serial (in the given radix) first and
	 * its status label at statusField.
	 */
	protected void answerText(Socket socket, InputStream in, OutputStream out,
			java.util.function.Function<byte[], BigInteger> serialOf, int radix, int statusField) throws IOException {
		byte[] request = readUntilPause(socket, in);
		requests.add(request);
		BigInteger serial = serialOf.apply(request);
		String[] fields = new String[11];
		java.util.Arrays.fill(fields, "");
		fields[0] = serial == null ? "" : serial.toString(radix);
		fields[statusField] = statusOf(serial);
		byte[] head = new byte[24];
		java.util.Arrays.fill(head, (byte) ' ');
		System.arraycopy(request, 0, head, 0, Math.min(24, request.length));
		out.write((new String(head, "ISO-8859-1") + resultCode + ' ' + String.join("$", fields)).getBytes("ISO-8859-1"));
	}

	public void close() throws IOException {
		server.close();
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
