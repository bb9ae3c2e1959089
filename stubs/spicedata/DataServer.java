/*
 * Stands in for the app's effect data host (appdata.example): serves the version file, the config
 * and the effect images from the files/ folder beside this program. In configs (*.ps) "{host}" is
 * replaced by the address the request was sent to, so their URL formats point back here.
 *
 * Run: java stubs/spicedata/DataServer.java [port, default 8392] [folder, default stubs/spicedata/files]
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class DataServer {
    public static void main(final String[] args) throws Exception {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8392;
        final Path root = Paths.get(args.length > 1 ? args[1] : "stubs/spicedata/files").toAbsolutePath().normalize();
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            final Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body;
            int status = 200;
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                if (file.toString().endsWith(".ps")) {
                    final String host = exchange.getRequestHeaders().getFirst("Host");
                    body = new String(body, StandardCharsets.UTF_8).replace("{host}", host).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("spice data server on http://127.0.0.1:" + port + " serving " + root);
    }
}
