/*
 * Stand-in for the ad server behind MobAd's access address (an ad service, not rebuilt here):
 * /config answers with the lines of stubs/adserver/config; each /log report is printed and kept
 * in reports for a test to read.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
	public static final List<String> reports = new CopyOnWriteArrayList<>();
	private static HttpServer server;

	public static void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/config", exchange -> answer(exchange, Files.readAllBytes(Paths.get("stubs/adserver/config"))));
		server.createContext("/log", exchange -> {
			String report = exchange.getRequestURI().getQuery();
			System.out.println("ad log: " + report);
			reports.add(report);
			answer(exchange, new byte[0]);
		});
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length > 0 ? body.length : -1);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
