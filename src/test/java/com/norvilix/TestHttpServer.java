/*
 * Serves the byte arrays in files through the JDK's HttpServer on a free loopback port. Unknown
 * paths get a 404, and each request's Range header is recorded for tests to check.
 */
package com.norvilix;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A small HTTP server on 127.0.0.1 serving byte arrays by path, with "bytes=a-b" ranges. */
public class TestHttpServer implements AutoCloseable {
	final HttpServer server;
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** The Range header of each GET, "" when it had none. */
	public final List<String> ranges = new CopyOnWriteArrayList<>();
	/** When set, each GET gets the whole body without a length, as from a server that ignores Range. */
	public volatile boolean plain;

	public TestHttpServer() throws IOException {
		// Port 0 lets the system pick a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(range == null ? "" : range);
			if (body == null) {
				byte[] page = "not found".getBytes("UTF-8");
				exchange.sendResponseHeaders(404, page.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(page);
				}
				return;
			}
			int from = 0, to = body.length - 1, status = 200;
			if (range != null && range.startsWith("bytes=") && !plain) {
				String[] ab = range.substring(6).split("-", -1);
				from = Integer.parseInt(ab[0]);
				// Example: "bytes=100-199" on 2000 bytes gives from 100, to 199 and status 206;
				// "bytes=100-" keeps to at 1999, because a split with limit -1 leaves an empty
				// second part.
				if (!ab[1].isEmpty()) to = Math.min(to, Integer.parseInt(ab[1]));
				status = 206;
			}
			// A start past the end gives length 0 rather than a negative one.
			int length = Math.max(0, to - from + 1);
			if (exchange.getRequestURI().getPath().endsWith(".png")) exchange.getResponseHeaders().set("Content-Type", "image/png");
			// For HttpServer, 0 means a chunked body of unknown length and -1 means no body, so
			// plain mode streams the whole array and an empty range sends nothing.
			exchange.sendResponseHeaders(status, plain ? 0 : length == 0 ? -1 : length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (length > 0) out.write(body, from, length);
			}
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
