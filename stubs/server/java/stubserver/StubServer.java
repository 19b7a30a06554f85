// Stand-in replacement of the app's backend for local runs and tests: one HTTP server on 127.0.0.1
// serving the main, users and content APIs (their paths don't collide) plus the images, PDFs and
// pages its data names. Start: StubServer.start(port) in-process, or `main` from the command line.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {

    /** One received request. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final String body;
        final String base;
        private final HttpExchange exchange;

        Req(HttpExchange exchange, String fallbackBase) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            String p = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.base = host == null || host.isEmpty() ? fallbackBase : "http://" + host;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return query.get(name);
        }

        Double doubleParam(String name) {
            String v = query.get(name);
            try {
                return v == null ? null : Double.valueOf(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        Object json() {
            return Json.parse(body);
        }

        JSONObject jsonObject() {
            Object o = json();
            return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
        }

        JSONArray jsonArray() {
            Object o = json();
            return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
        }

        /** The install id: uniqueIdentifier / uuid in the query or body, else the X-UUID header. */
        String device() {
            String id = param("uniqueIdentifier");
            if (id == null || id.isEmpty()) {
                id = param("uuid");
            }
            if ((id == null || id.isEmpty()) && json() instanceof JSONObject) {
                id = jsonObject().optString("uniqueIdentifier", null);
            }
            if (id == null || id.isEmpty()) {
                id = header("X-UUID");
            }
            return id == null || id.isEmpty() ? "anonymous" : id;
        }

        String line() {
            String raw = exchange.getRequestURI().getRawQuery();
            return method + " " + exchange.getRequestURI().getPath() + (raw == null ? "" : "?" + raw);
        }
    }

    /** One reply: a status, a content type and bytes. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** Main API success envelope. */
        static Reply ok(Object results) {
            return json(200, Json.obj("status", true, "results", results));
        }

        /** Main API failure envelope (status false with a message). */
        static Reply fail(int status, String message) {
            return json(status, Json.obj("status", false, "message", message));
        }

        /** Users and content API envelope. */
        static Reply result(Object result) {
            return json(200, Json.obj("result", result));
        }

        /** Users API error: the app turns 401/404/406/409 into {"code": status}. */
        static Reply code(int status) {
            return json(status, Json.obj("code", status));
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;
    private final MainApi mainApi;
    private final UsersApi usersApi;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StubServer(HttpServer server, ExecutorService executor, State state) {
        this.server = server;
        this.executor = executor;
        this.state = state;
        this.mainApi = new MainApi(state);
        this.usersApi = new UsersApi(state);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed of stubs/server/seed.json. */
    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        State state = State.load();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        final StubServer stub = new StubServer(http, executor, state);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.serve(exchange);
            }
        });
        http.setExecutor(executor);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every request received, as "METHOD path?query", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** The seed (live) and what the server kept from requests. */
    public State state() {
        return state;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = start(port);
        System.out.println(stub.url());
        Thread.currentThread().join();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange, url());
            requests.add(req.line());
            synchronized (state) {
                reply = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(500, String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private Reply route(Req req) throws Exception {
        String p = req.path;
        Shapes shapes = new Shapes(state, req.base);
        Reply reply;
        if (p.startsWith("/images/") || p.startsWith("/files/") || p.startsWith("/pages/")) {
            reply = media(req);
        } else if (p.equals("/api/v1/me") || p.startsWith("/api/v1/me/") || p.startsWith("/api/v1/social/")
                || p.equals("/api/v1/images")) {
            reply = usersApi.handle(req, shapes);
        } else {
            reply = mainApi.handle(req, shapes);
        }
        return reply != null ? reply : Reply.fail(404, "No route for " + req.method + " " + p);
    }

    /** Images (a PNG per name), reader PDFs, uploaded files and small HTML pages. */
    private Reply media(Req req) {
        String[] seg = req.path.substring(1).split("/");
        String last = seg[seg.length - 1];
        String name = last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
        if (seg[0].equals("images") && seg.length >= 3) {
            String kind = seg[1];
            int w = "covers".equals(kind) ? 240 : "pages".equals(kind) ? 600 : "avatars".equals(kind) ? 200 : 480;
            int h = "covers".equals(kind) ? 320 : "pages".equals(kind) ? 800 : "avatars".equals(kind) ? 200 : 270;
            String key = req.path.substring("/images/".length());
            key = key.contains(".") ? key.substring(0, key.lastIndexOf('.')) : key;
            // "width" is what the app adds (CommonCode.geturlImageToDevice); the height follows
            int width = size(req.param("width"), w);
            return new Reply(200, "image/png", Media.png(key, width, width * h / w));
        }
        if (seg[0].equals("files") && seg.length == 3 && seg[1].equals("uploads")) {
            State.Upload upload = state.upload(last);
            return upload == null ? Reply.fail(404, "No upload " + last) : new Reply(200, upload.contentType, upload.bytes);
        }
        if (seg[0].equals("files") && seg.length == 5 && seg[1].equals("pdf")) {
            State.Issue issue = state.issueByGuid(seg[3]);
            if (issue == null || !last.endsWith(".pdf")) {
                return Reply.fail(404, "No PDF " + req.path);
            }
            String text = issue.title.optString("name") + " no " + issue.data.optString("number") + " - page " + name;
            return new Reply(200, "application/pdf", Media.pdf(text));
        }
        if (seg[0].equals("pages") && seg.length == 3) {
            State.Issue issue = state.issueByGuid(seg[2]);
            String title = issue != null ? issue.title.optString("name") + " n°" + issue.data.optString("number") : seg[2];
            return new Reply(200, "text/html; charset=utf-8", Media.html(title, "Page " + seg[1] + " de " + title + "."));
        }
        return Reply.fail(404, "No media " + req.path);
    }

    private static int size(String value, int fallback) {
        try {
            int v = value == null ? fallback : Integer.parseInt(value);
            return v > 0 && v <= 2000 ? v : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    /** UTF-8, or ISO-8859-1 when the text is not valid UTF-8 (the search sends ISO-8859-1). */
    private static String decode(String s) throws UnsupportedEncodingException {
        String utf8 = URLDecoder.decode(s, "UTF-8");
        return utf8.indexOf('\uFFFD') >= 0 ? URLDecoder.decode(s, "ISO-8859-1") : utf8;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
