/*
 * Stand-in for the remote licence repository that LicenseLoader asks for licence entries, for tests;
 * no server of the product or its maker is rebuilt here. It listens on 127.0.0.1 (free port) and
 * refuses every request (HTTP 403): no licence is ever handed out.
 */
package standin.license;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;

public class LicenceRepositoryStandIn implements AutoCloseable {

	private final HttpServer server;
	/** One permit per request answered. */
	public final Semaphore requests = new Semaphore(0);

	public LicenceRepositoryStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
			requests.release();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
