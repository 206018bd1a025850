// Stand-in for the app's server, on this machine at the port that Constants names. The songs
// link answers the catalogue JSON array of the file given at start; the banner link answers the
// show_banner flag given at start.
// Start: java -cp target/classes server.CatalogueServer stubs/catalogue.json true
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import vn.fenvenix.skaraoke.constants.Constants;

public class CatalogueServer {
    public static void main(String[] args) throws IOException {
        start(args[0], Boolean.parseBoolean(args[1]));
    }

    public static HttpServer start(final String catalogueFile, final boolean showBanner) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Constants.SERVER_PORT), 0);
        server.createContext("/get_songs", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                try {
                    String songs = new String(Files.readAllBytes(Paths.get(catalogueFile)), StandardCharsets.UTF_8);
                    body = "{\"status\":true,\"songs\":" + songs + "}";
                } catch (IOException e) {
                    String message = "Không đọc được danh sách bài hát: " + e;
                    body = "{\"status\":false,\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
                }
                answer(exchange, body);
            }
        });
        server.createContext("/get_banner", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "{\"status\":true,\"show_banner\":" + showBanner + "}");
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
