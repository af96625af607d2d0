package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app's server, which cannot be had here: a small HTTP server on 127.0.0.1 that
 * the tests and the README's start run the app against. GET /api/config.php serves the config in
 * stubs/config.json ({server} standing for this server's address); GET /api/coupon.php?code=
 * answers {"success": false} for every code that a test's own call has not marked paid. Pages
 * (/jianpu, /web, /static) are not served.
 */
public class StubServer {
    private static HttpServer server;
    private static final Set<String> paidCodes = new HashSet<String>();
    /** The config served; a test may change it. */
    public static JSONObject config;

    /**
     * Starts the server once, reloads the config file, forgets the paid codes and points the app
     * at this server (the "taodi.server" setting). Returns the server's address.
     */
    public static synchronized String start() throws IOException, JSONException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/api/config.php", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange, config.toString());
                }
            });
            server.createContext("/api/coupon.php", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String query = exchange.getRequestURI().getRawQuery();
                    String code = query != null && query.startsWith("code=")
                            ? URLDecoder.decode(query.substring(5), "UTF-8") : "";
                    answer(exchange, "{\"success\": " + isPaid(code) + "}");
                }
            });
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(Paths.get("stubs/config.json")), StandardCharsets.UTF_8);
        config = new JSONObject(text.replace("{server}", base));
        synchronized (paidCodes) {
            paidCodes.clear();
        }
        System.setProperty("taodi.server", base);
        return base;
    }

    /** Only a test's own call marks a code paid. */
    public static void markPaid(String code) {
        synchronized (paidCodes) {
            paidCodes.add(code);
        }
    }

    private static boolean isPaid(String code) {
        synchronized (paidCodes) {
            return paidCodes.contains(code);
        }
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
