package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the BBC iPlayer servers, and the host of the local pages used as input: serves the
 * files under stubs/www by their path on 127.0.0.1 port 80, 404 for the rest. stubs/hosts points
 * www.bbc.co.uk and localhost here. Started once per JVM.
 */
public class StubWebServer {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        Path root = Paths.get("stubs", "www").toAbsolutePath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }
}
