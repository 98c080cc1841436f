package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's servers (wx.app-host.example, jh.app-host.example): an HTTP server on
 * 127.0.0.1 that http.proxyHost/Port point the app at. It answers from ANSWERS, else from the data
 * file at the path under stubs/backend/data, else 404, and keeps "METHOD path body" in REQUESTS.
 */
public class Backend {

	public static final Map<String, byte[]> ANSWERS = new ConcurrentHashMap<>();
	public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Backend::answer);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		REQUESTS.add(exchange.getRequestMethod() + " " + path + " " + body);
		byte[] answer = ANSWERS.get(path);
		File file = new File("stubs/backend/data" + path);
		if (answer == null && file.isFile()) {
			answer = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
		if (answer != null) {
			exchange.getResponseBody().write(answer);
		}
		exchange.close();
	}
}
