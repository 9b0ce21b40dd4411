package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the app's push server, on this machine's loopback. It records the registrations
 * that the app sends: POST /register and POST /unregister with the form field regId; GET
 * /registrations lists them, one a line.
 * Start: java stubs/pushserver/PushServer.java [port], 8089 by default.
 */
public class PushServer {
    private final Set<String> registrations = new LinkedHashSet<>();
    private final HttpServer server;

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register", exchange -> change(exchange, true));
        server.createContext("/unregister", exchange -> change(exchange, false));
        server.createContext("/registrations", exchange -> respond(exchange, 200, String.join("\n", registrations())));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Set<String> registrations() {
        return new LinkedHashSet<>(registrations);
    }

    private void change(HttpExchange exchange, boolean register) throws IOException {
        String id = null;
        for (String field : read(exchange.getRequestBody()).split("&")) {
            if (field.startsWith("regId=")) {
                id = URLDecoder.decode(field.substring(6), "UTF-8");
            }
        }
        if (!"POST".equals(exchange.getRequestMethod()) || id == null || id.isEmpty()) {
            respond(exchange, 400, "regId is missing");
            return;
        }
        synchronized (this) {
            if (register) {
                registrations.add(id);
            } else {
                registrations.remove(id);
            }
        }
        respond(exchange, 200, "ok");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.start();
        System.out.println("Push server listening on http://localhost:" + server.server.getAddress().getPort());
    }
}
