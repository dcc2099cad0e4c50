/*
 * Serves test bytes over real HTTP on the loopback interface. answers maps a request path to a
 * function of its query, and one handler looks the path up. It sends 404 when the path has no
 * answer or the function returns null, and otherwise sends the body whole or, for paths marked
 * slow, in 1 KB pieces. The maps are concurrent because tests fill them while the server's threads
 * read them, so a path can change after start. close stops the server at once.
 */
package org.easyweb.browser;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** A web site on 127.0.0.1 (a free port) serving the given paths; everything else is 404. */
public final class LocalSite implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Function<String, byte[]>> answers = new ConcurrentHashMap<>();
    private final Set<String> slow = ConcurrentHashMap.newKeySet();

    public LocalSite() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back. Backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Function<String, byte[]> answer = answers.get(exchange.getRequestURI().getPath());
            byte[] body = answer == null ? null : answer.apply(exchange.getRequestURI().getQuery());
            if (body == null) {
                // A length of -1 means no body follows.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
                // A fast path goes out as one write of the whole body. Math.max(1, …) keeps the
                // step positive for an empty body, whose loop then writes nothing.
                int piece = slow.contains(exchange.getRequestURI().getPath()) ? 1024 : Math.max(1, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int at = 0; at < body.length; at += piece) {
                        out.write(body, at, Math.min(piece, body.length - at));
                        out.flush();
                        // Example: a 3000-byte slow body goes out as 1024, 1024 and 952 bytes with
                        // a 20 ms pause after each, about 60 ms in all.
                        if (piece == 1024) pause();
                    }
                }
            }
            exchange.close();
        });
        server.start();
    }

    public LocalSite put(String path, byte[] body) {
        // The same array is returned for every query.
        return answer(path, query -> body);
    }

    /** The path's body is made for each request from its query (null when it has none). */
    public LocalSite answer(String path, Function<String, byte[]> byQuery) {
        answers.put(path, byQuery);
        return this;
    }

    /** As a slow network: the body goes out 1 KB each 20 ms. */
    public LocalSite putSlow(String path, byte[] body) {
        slow.add(path);
        return put(path, body);
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set, so later pauses throw at once and the rest of the body
            // goes out without delay.
            Thread.currentThread().interrupt();
        }
    }

    public LocalSite put(String path, String body) {
        return put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String path) {
        // The port is read from the bound socket, so it is the one the system chose.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        server.stop(0);
    }
}
