/*
 * Replacement backend (stand-in for the school organisation's server, which can't be had): a small HTTPS
 * server on 127.0.0.1:443 that keeps its data in a seed file (stubs/backend/seed.json), loads it at start,
 * changes it in memory as requests come, and answers the endpoints the app calls in the envelope the app
 * reads ({"code":0,"obj":...}). Runs as its own process: java -cp <classes:gson> backend.Backend <tls dir> <seed>,
 * with <tls dir>/server.p12 made by stubs/backend/tls.sh. Endpoints are in Api.java and the
 * area classes it registers (AccountApi, GroupApi, LiveApi, HomeworkApi, QaApi, ContentApi, MallApi, WebApi).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final String PASSWORD = "backend";

    public static void main(String[] args) throws Exception {
        String tlsDir = args[0];
        JsonObject db;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        }
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(tlsDir + "/server.p12")) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        Api api = new Api(db);
        server.createContext("/", exchange -> serve(api, exchange));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("backend listening on 127.0.0.1:" + port);
    }

    static void serve(Api api, HttpExchange exchange) throws IOException {
        Request req = new Request(exchange);
        Api.Reply reply;
        try {
            reply = api.handle(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Api.Reply.json(500, "{\"code\":500,\"obj\":null}");
        }
        System.out.println(exchange.getRequestMethod() + " " + req.path + " -> " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** One request: its path (no leading '/'), query, headers, JSON body or form/multipart fields. */
    static class Request {
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final HttpExchange exchange;
        JsonObject json = new JsonObject();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            // repeated slashes count as one ("//a/b" alone would parse as host a, path /b)
            String p = URI.create(exchange.getRequestURI().toString().replaceAll("/{2,}", "/")).getPath();
            path = p.startsWith("/") ? p.substring(1) : p;
            parsePairs(exchange.getRequestURI().getRawQuery(), query);
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), form, files);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parsePairs(new String(body, StandardCharsets.UTF_8), form);
            } else if (body.length > 0) {
                JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (parsed.isJsonObject()) {
                    json = parsed.getAsJsonObject();
                }
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String method() {
            return exchange.getRequestMethod();
        }

        /** The value of a cookie the client sent, or null. */
        String cookie(String name) {
            String all = header("Cookie");
            if (all == null) {
                return null;
            }
            for (String c : all.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
                    return c.substring(eq + 1).trim();
                }
            }
            return null;
        }

        /** A parameter from the JSON body, the form or the query, in that order. */
        String param(String name) {
            JsonElement e = json.get(name);
            if (e != null && !(e instanceof JsonNull)) {
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        /** The token, sent as a header, a body field or a query parameter. */
        String token() {
            String t = header("access-token");
            if (t == null || t.isEmpty()) {
                t = param("token");
            }
            if (t == null || t.isEmpty()) {
                t = param("access_token");
            }
            return t;
        }

        static void parsePairs(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
