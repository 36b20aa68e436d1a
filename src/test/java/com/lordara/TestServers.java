/*
 * Test infrastructure on the loopback interface: an embedded JDK HTTP server that serves one
 * replaceable byte body and counts requests, an Apache FtpServer that exposes a folder to
 * anonymous logins, a free-port probe, and a one-time setup that writes a CRL store properties
 * file into a temporary folder and hands its path to CRLManager. Both servers are AutoCloseable
 * for use in try-with-resources.
 */
package com.lordara;

import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.crl.manager.CRLStoreManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.cert.X509CRL;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/** Test helper: files served over http and ftp on 127.0.0.1, free ports, and the CRL store configuration. */
public class TestServers {
	/**
	 * Read and set only inside the synchronized configureStore, so the folder and file are created
	 * once per JVM.
	 */
	private static boolean storeConfigured;

	/** A TCP port on 127.0.0.1 that nothing listens on. */
	public static int freePort() throws IOException {
		// Port 0 lets the system choose. The port is released before returning, so another process
		// could take it before the caller binds.
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = probe.getLocalPort();
		probe.close();
		return port;
	}

	/** Points the CRL store (a JVM-wide singleton) at a temporary folder, once. */
	public static synchronized void configureStore() throws IOException {
		if (storeConfigured) return;
		File dir = Files.createTempDirectory("crlstore").toFile();
		// deleteOnExit removes the folder only if it is empty at exit.
		dir.deleteOnExit();
		Properties p = new Properties();
		// Both store paths point at the same folder, which also holds the properties file.
		p.setProperty(CRLStoreManager.PATH_CRL_STORE, dir.getPath());
		p.setProperty(CRLStoreManager.PATH_CRL_STORE_SF, dir.getPath());
		File conf = new File(dir, "crlstore.properties");
		OutputStream out = new FileOutputStream(conf);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
		CRLManager.setStoreManagerConfigPath(conf.getPath());
		storeConfigured = true;
	}

	/** Serves the current body at http://127.0.0.1:port/path and counts the requests. */
	public static class Http implements AutoCloseable {
		/**
		 * The body can be swapped while the server runs. Each request reads it once, so a response
		 * never mixes two bodies. hits counts the requests handled.
		 */
		public volatile byte[] body;
		public volatile int hits;
		private final String path;
		private final HttpServer server;

		/** Serves the CRL at /ca.crl. */
		public Http(X509CRL crl) throws Exception {
			this("/ca.crl", crl.getEncoded());
		}

		public Http(String path, byte[] body) throws IOException {
			this.path = path;
			this.body = body;
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext(path, new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					hits++;
					byte[] b = Http.this.body;
					// The length sent is the body's size. A zero-length body makes the JDK server
					// use chunked encoding, since 0 means an unknown length there.
					ex.sendResponseHeaders(200, b.length);
					ex.getResponseBody().write(b);
					ex.close();
				}
			});
			server.start();
		}

		public String url() {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		public void close() {
			// stop(0) closes at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	/** Serves a folder to anonymous users at ftp://127.0.0.1:port/. */
	public static class Ftp implements AutoCloseable {
		private final FtpServer server;
		private final int port;

		public Ftp(File home) throws Exception {
			// The listener needs a fixed port, so one is probed first with freePort.
			port = freePort();
			FtpServerFactory sf = new FtpServerFactory();
			ListenerFactory lf = new ListenerFactory();
			lf.setServerAddress("127.0.0.1");
			lf.setPort(port);
			sf.addListener("default", lf.createListener());
			// A login as anonymous lands in home, the served folder.
			BaseUser user = new BaseUser();
			user.setName("anonymous");
			user.setHomeDirectory(home.getPath());
			sf.getUserManager().save(user);
			server = sf.createServer();
			server.start();
		}

		/** Number of logins so far. */
		public int logins() {
			// Reads the total login count from the server statistics, so a test can tell whether
			// the code connected.
			return ((org.apache.ftpserver.impl.DefaultFtpServer) server).getServerContext().getFtpStatistics().getTotalLoginNumber();
		}

		public String url(String file) {
			return "ftp://127.0.0.1:" + port + "/" + file;
		}

		public void close() {
			server.stop();
		}
	}
}
