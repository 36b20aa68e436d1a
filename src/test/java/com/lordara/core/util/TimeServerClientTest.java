/*
 * Tests TimeServerClient against a real UDP time service and against silent or malformed peers.
 * The first test starts xinetd with a generated config serving its internal time-dgram service on
 * a loopback port. It polls poke() until a 4-byte reply arrives, then checks that
 * getTimefromTimeServer agrees with the local clock within five seconds. The second test expects
 * poke() to give null and the time to be 0 when nobody answers, and 0 when the reply has five
 * bytes.
 */
package com.lordara.core.util;

import static org.junit.Assert.*;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Test;

/** The RFC 868 clock, asked of Debian's xinetd serving its internal time-dgram service on a free local port. */
public class TimeServerClientTest {

	/**
	 * Binding to port 0 lets the OS pick a free loopback UDP port; the socket is closed on return
	 * and only the number is kept.
	 */
	private static int freeUdpPort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	@Test
	public void readsTheClockOfATimeServer() throws Exception {
		int port = freeUdpPort();
		File dir = Files.createTempDirectory("xinetd").toFile();
		File conf = new File(dir, "xinetd.conf");
		Files.writeString(conf.toPath(), "defaults\n{\n}\nservice time\n{\n\ttype = INTERNAL UNLISTED\n\tid = time-dgram\n"
				+ "\tsocket_type = dgram\n\tprotocol = udp\n\twait = yes\n\tuser = root\n\tbind = 127.0.0.1\n\tport = " + port + "\n}\n");
		Process xinetd = new ProcessBuilder("/usr/sbin/xinetd", "-dontfork", "-filelog", new File(dir, "log").getPath(),
				"-pidfile", new File(dir, "pid").getPath(), "-f", conf.getPath()).redirectErrorStream(true).start();
		try {
			TimeServerClient client = new TimeServerClient("127.0.0.1", port, 64, 500);
			byte[] reply = null;
			// Retries up to 60 times with 200 ms pauses, giving xinetd about 12 seconds to start
			// answering.
			for (int i = 0; i < 60 && reply == null; i++) {
				reply = client.poke();
				if (reply == null) {
					Thread.sleep(200); // until xinetd has bound the port
				}
			}
			assertNotNull("xinetd did not answer", reply);
			assertEquals(4, reply.length);
			// a fresh client: the poking one may still hold a late "port unreachable"
			long ms = new TimeServerClient("127.0.0.1", port, 64, 500).getTimefromTimeServer();
			assertTrue("server clock " + ms, Math.abs(ms - System.currentTimeMillis()) < 5000);
		} finally {
			// waitFor after destroy makes sure the xinetd process has exited before the test
			// returns.
			xinetd.destroy();
			xinetd.waitFor();
		}
	}

	@Test
	public void givesZeroWhenNothingOrNonsenseAnswers() throws Exception {
		TimeServerClient silent = new TimeServerClient("127.0.0.1", freeUdpPort(), 64, 300);
		assertNull(silent.poke());
		assertEquals(0L, silent.getTimefromTimeServer());

		// a reply that is not the 4-byte count of seconds
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			// The thread answers the first datagram it receives with five bytes, one more than the
			// 4-byte seconds count, sent back to the sender's address.
			Thread t = new Thread(() -> {
				try {
					DatagramPacket p = new DatagramPacket(new byte[16], 16);
					server.receive(p);
					server.send(new DatagramPacket(new byte[] {1, 2, 3, 4, 5}, 5, p.getSocketAddress()));
				} catch (Exception ignored) {
				}
			});
			t.start();
			assertEquals(0L, new TimeServerClient("127.0.0.1", server.getLocalPort(), 64, 2000).getTimefromTimeServer());
			// The join has a timeout, so the test cannot hang if the thread never receives a
			// request.
			t.join(2000);
		}
	}
}
