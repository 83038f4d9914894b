/*
 * Stand-in of the app's server, for the tests and the start here: a small in-memory HTTP server on
 * this machine. It answers the PHP endpoints the app calls (user.php, fang.php, index.php, ...; the
 * op parameter picks the operation) with the JSON the app reads, and serves uploaded pictures back
 * under /upload/. Each endpoint is one class of this package; the data they share is in Store.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One endpoint (a .php file): answers an op with a JSON text. */
    public interface Endpoint {
        String handle(Request request) throws Exception;
    }

    /** The parameters of one call: query string and form fields, and the uploaded files. */
    public static class Request {
        public final String op;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        public final Store store;

        Request(Map<String, String> params, Map<String, byte[]> files, Store store) {
            this.params = params;
            this.files = files;
            this.store = store;
            this.op = params.get("op");
        }

        public String p(String name) {
            return params.get(name);
        }
    }

    public final Store store = new Store();
    /** Each call's parameters with its endpoint under "php" and its URL query under "query", in order, for a test to see what the app asked. */
    public final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;

    public StandInServer() {
        endpoints.put("user.php", new UserPhp());
        endpoints.put("fang.php", new FangPhp());
        endpoints.put("index.php", new IndexPhp());
        endpoints.put("enjoy.php", new EnjoyPhp());
        endpoints.put("search.php", new SearchPhp());
        endpoints.put("message.php", new MessagePhp());
        endpoints.put("match.php", new MatchPhp());
        endpoints.put("other.php", new OtherPhp());
        endpoints.put("notice.php", new NoticePhp());
        endpoints.put("chat.php", new ChatPhp());
    }

    /** Starts on the given port of 127.0.0.1 (0 picks a free one). */
    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
        store.baseUrl = url();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("/upload/") && store.uploads.containsKey(path.substring(8))) {
                body = store.uploads.get(path.substring(8));
                type = "image/jpeg";
            } else {
                Endpoint endpoint = endpoints.get(path.substring(1));
                if (endpoint == null) {
                    status = 404;
                    body = new byte[0];
                } else {
                    Map<String, String> params = new HashMap<>();
                    Map<String, byte[]> files = new HashMap<>();
                    parseQuery(exchange.getRequestURI().getRawQuery(), params);
                    byte[] content = readAll(exchange.getRequestBody());
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    if (contentType != null && contentType.startsWith("multipart/form-data")) {
                        Multipart.parse(content, contentType, params, files);
                    } else if (content.length > 0) {
                        parseQuery(new String(content, StandardCharsets.UTF_8), params);
                    }
                    Map<String, String> call = new HashMap<>(params);
                    call.put("php", path.substring(1));
                    call.put("query", exchange.getRequestURI().getRawQuery());
                    calls.add(call);
                    String answer;
                    synchronized (store) {
                        answer = endpoint.handle(new Request(params, files, store));
                    }
                    body = answer.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
