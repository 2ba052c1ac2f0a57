// Stand-in for the app's backend and chat server, which can't be had: a small working replacement
// with its data in memory (Store), its HTTP calls (Api) and its socket.io chat (ChatServer).
// Started by main on given ports, or in-process by tests with start() on free ports.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each HTTP request first waits any delay set in slow for its path. It is then parsed into an
 * Api.Req from its query string, cookies and a form, JSON or multipart body, and routed by Api
 * while holding the store's lock, so requests change the store one at a time and tests can read it
 * consistently by locking the same object. A request that throws gets a 500 text answer, and an
 * empty body is sent with no content length.
 */
public class Backend {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService threads;
    private final Store store;
    private final Api api;
    private final ChatServer chat;
    private final int socketPort;
    /** Answers on these paths wait this many milliseconds first, as over a slow network. */
    public final Map<String, Long> slow = new ConcurrentHashMap<>();

    private Backend(int httpPort, int socketPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        this.socketPort = socketPort != 0 ? socketPort : freePort();
        store = new Store(url(), Paths.get("stubs/backend/seed.json"));
        api = new Api(store);
        chat = new ChatServer(store, api, this.socketPort);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(threads);
        http.createContext("/", this::handle);
    }

    /** Starts the backend on free ports. */
    public static Backend start() throws IOException {
        return start(0, 0);
    }

    /** Starts the backend on these ports (0: a free one). */
    public static Backend start(int httpPort, int socketPort) throws IOException {
        Backend b = new Backend(httpPort, socketPort);
        b.http.start();
        b.chat.start();
        return b;
    }

    /** The HTTP address: the app's backend (prineno.url) and Places web service (prineno.places.url). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The socket.io address (prineno.socket.url); the path is /chat. */
    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    /** What the backend holds; lock it (synchronized) while reading it as requests run. */
    public Store store() {
        return store;
    }

    public void stop() {
        chat.stop();
        http.stop(0);
        threads.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("Backend replacement: HTTP " + b.url() + ", socket.io " + b.socketUrl() + " (path /chat)");
        System.out.println("Point the app at it with: -Dprineno.url=" + b.url() + " -Dprineno.socket.url=" + b.socketUrl()
                + " -Dprineno.places.url=" + b.url());
        Thread.currentThread().join();
    }

    private static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return free.getLocalPort();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Thread.sleep(slow.getOrDefault(ex.getRequestURI().getPath(), 0L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Api.Res res;
        try {
            Api.Req req = request(ex);
            synchronized (store) {
                res = api.route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Api.Res.text(500, "error - " + e);
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (String cookie : res.cookies) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private static Api.Req request(HttpExchange ex) throws IOException {
        Api.Req r = new Api.Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), cookies(ex.getRequestHeaders().get("Cookie")));
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return r;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r);
        } else if (type.startsWith("application/json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                r.p.add(e.getKey(), e.getValue());
            }
        } else if (type.startsWith("multipart/form-data")) {
            multipart(body, "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", ""), r);
        }
        return r;
    }

    private static void form(String text, Api.Req r) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            r.p.addProperty(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Multipart parts: files (those with a filename) keep their bytes, the others are text parameters. */
    private static void multipart(byte[] body, String boundary, Api.Req r) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int at = s.indexOf(boundary);
        while (at >= 0 && !s.startsWith("--", at + boundary.length())) {
            int start = s.indexOf("\r\n", at) + 2;
            int end = s.indexOf("\r\n" + boundary, start);
            if (end < 0) {
                return;
            }
            int split = s.indexOf("\r\n\r\n", start);
            String headers = s.substring(start, split);
            byte[] content = s.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    r.files.put(name.group(1), content);
                } else {
                    r.p.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = end + 2;
        }
    }

    /** Cookie headers ("user=U; session=S") as names to values. */
    static Map<String, String> cookies(List<String> headers) {
        Map<String, String> cookies = new HashMap<>();
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim().replace("\"", ""));
                    }
                }
            }
        }
        return cookies;
    }
}
