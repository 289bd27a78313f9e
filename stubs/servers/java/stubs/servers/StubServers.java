/*
 * Stand-in for the servers that the app calls (sticker store, shop catalogue, cross-promotion list, shop API):
 * small working replacements that listen on this machine. Test scope: started by the runner (run.sh) and by the
 * tests that need them. The code's URLs stay; the JVM is handed stubs/hosts (-Djdk.net.hosts.file) so that their
 * hosts name 127.0.0.1, and the trust store that stubs/servers/make-cert.sh makes (-Djavax.net.ssl.trustStore). Files
 * are served from stubs/servers/data/<host>/<path> (override: -Dstubs.servers.data); shop.example is ShopApi.
 */
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

	/** Kept in a System property so that every Robolectric sandbox (own class loader) of this JVM sees it. */
	private static final String STARTED = "stubs.servers.started";
	private static final String PASSWORD = "stubservers";

	private StubServers() {
	}

	/** Starts every stub server once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		try {
			HttpHandler handler = new Router();
			listen(HttpServer.create(), 80, handler);
			HttpsServer https = HttpsServer.create();
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			listen(https, 443, handler);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("stub servers: " + e, e);
		}
		System.setProperty(STARTED, "true");
	}

	/**
	 * TLS with the key that make-cert.sh made. Conscrypt when it is on the class path (Robolectric puts it first among
	 * the providers, and the JDK's own TLS then fails in the JDK's named groups or key shares), else the JDK's own.
	 */
	private static SSLContext tls() throws IOException, GeneralSecurityException {
		String path = System.getProperty("stubs.servers.keystore", "target/stub-servers/keystore.p12");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD.toCharArray());
		Provider provider = Security.getProvider("Conscrypt");
		try {
			if (provider == null) {
				provider = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
			}
		} catch (ReflectiveOperationException | LinkageError e) {
			provider = null;
		}
		SSLContext context = provider == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", provider);
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static void listen(HttpServer server, int port, HttpHandler handler) throws IOException {
		try {
			server.bind(new InetSocketAddress("127.0.0.1", port), 50);
		} catch (BindException e) {
			// Already bound: another class loader of this JVM started them before the property was set.
			return;
		}
		server.createContext("/", handler);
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

	/**
	 * shop.example over https goes to the shop's API (over plain http it has no files there: 404); every other host to
	 * its files.
	 */
	static final class Router implements HttpHandler {
		private final HttpHandler shop = new ShopApi();
		private final HttpHandler files = new FileHandler();

		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				("shop.example".equals(host(ex)) && ex instanceof HttpsExchange ? shop : files).handle(ex);
			} finally {
				ex.close();
			}
		}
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
