package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * One HTTP server on 127.0.0.1:80 for the stand-in backends, each picked by the request's Host
 * (the tests' hosts file points offers.example and services.example at 127.0.0.1).
 */
final class Port80 {

    private static final Map<String, HttpHandler> hosts = new ConcurrentHashMap<String, HttpHandler>();
    private static HttpServer server;

    private Port80() {
    }

    /** Serves the host with the handler; a null handler takes the host down (the last one, the server). */
    static synchronized void serve(String host, HttpHandler handler) {
        if (handler == null) {
            hosts.remove(host);
            if (hosts.isEmpty() && server != null) {
                server.stop(0);
                server = null;
            }
            return;
        }
        hosts.put(host, handler);
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Can't bind 127.0.0.1:80", e);
            }
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "Port80");
                thread.setDaemon(true);
                return thread;
            }));
            server.createContext("/", exchange -> {
                String name = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":80$", "");
                HttpHandler target = hosts.get(name);
                if (target == null) {
                    reply(exchange, 404, "text/plain", ("No such host " + name).getBytes(StandardCharsets.UTF_8));
                } else {
                    target.handle(exchange);
                }
            });
            server.start();
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                parameters.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? null : decode(pair.substring(eq + 1)));
            }
        }
        return parameters;
    }

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
