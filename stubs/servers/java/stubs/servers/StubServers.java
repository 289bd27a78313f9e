/*
 * Stand-in for the servers that the app calls (sticker store, shop catalogue, cross-promotion list, shop API):
 * small working replacements that listen on this machine. Test scope: started by the runner (run.sh) and by the
 * tests that need them. The code's URLs stay; the JVM is handed stubs/hosts (-Djdk.net.hosts.file) so that their
 * hosts name 127.0.0.1. Files are served from stubs/servers/data/<host>/<path> (override: -Dstubs.servers.data).
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class StubServers {

	/** Kept in a System property so that every Robolectric sandbox (own class loader) of this JVM sees it. */
	private static final String STARTED = "stubs.servers.started";

	private StubServers() {
	}

	/** Starts every stub server once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		try {
			listen(HttpServer.create(), 80);
		} catch (IOException e) {
			throw new IllegalStateException("stub servers: " + e, e);
		}
		System.setProperty(STARTED, "true");
	}

	private static void listen(HttpServer server, int port) throws IOException {
		try {
			server.bind(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (BindException e) {
			// Already bound: another class loader of this JVM started them before the property was set.
			return;
		}
		server.createContext("/", new FileHandler());
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server-" + port);
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	static File dataRoot() {
		return new File(System.getProperty("stubs.servers.data", "stubs/servers/data"));
	}

	static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			return "";
		}
		int colon = host.indexOf(':');
		return (colon < 0 ? host : host.substring(0, colon)).toLowerCase();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String type(String name) {
		if (name.endsWith(".json")) {
			return "application/json";
		}
		if (name.endsWith(".png")) {
			return "image/png";
		}
		if (name.endsWith(".webp")) {
			return "image/webp";
		}
		if (name.endsWith(".jpg")) {
			return "image/jpeg";
		}
		return name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
	}

	/** GET of a file under data/<host>/; 404 when there is none. */
	static final class FileHandler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			File hostDir = new File(dataRoot(), host(ex));
			File file = new File(hostDir, path);
			boolean ok = !path.contains("..") && file.isFile();
			if (!ok) {
				send(ex, 404, "text/plain", ("not found: " + path).getBytes("UTF-8"));
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			if ("HEAD".equals(ex.getRequestMethod())) {
				ex.getResponseHeaders().set("Content-Type", type(file.getName()));
				ex.sendResponseHeaders(200, -1);
				ex.close();
				return;
			}
			send(ex, 200, type(file.getName()), body);
		}
	}
}
