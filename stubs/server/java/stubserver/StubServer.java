/*
 * The stand-in for the app's server (the real one can't be had here): a small HTTP server on
 * 127.0.0.1 that answers the app's calls "/api/<name>" from an in-memory store seeded from
 * seed.json, issues and checks session tokens, keeps uploaded files and serves them under
 * "/upload/", draws placeholder posters for "/img/<name>.png", and serves fixed pages that the
 * area files register. Each area adds its calls in its own *Api.register.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    /** Answers one call; the returned object is sent as JSON (see ok and fail). */
    public interface Api {
        Object handle(Request req) throws Exception;
    }

    /** Thrown by a handler (or requireUser) to answer fail(message). */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store = new Store();
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, byte[]> pages = new HashMap<>();
    private final Map<String, String> pageTypes = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private HttpServer http;

    public StubServer() {
        LoginApi.register(this);
        DiscoverApi.register(this);
        HandApi.register(this);
        WorkApi.register(this);
        NoticeApi.register(this);
    }

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : System.getProperty("port", "8765");
        StubServer server = new StubServer().start(Integer.parseInt(port));
        System.out.println("server replacement listening on " + server.url());
        Thread.currentThread().join();
    }

    /** Starts listening on 127.0.0.1 (port 0 = a free port). */
    public StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers the handler of "/api/<name>". */
    public void api(String name, Api handler) {
        apis.put(name, handler);
    }

    /** Registers a fixed page or file, e.g. page("/app/privacy.html", "text/html; charset=utf-8", bytes). */
    public void page(String path, String contentType, byte[] content) {
        pages.put(path, content);
        pageTypes.put(path, contentType);
    }

    /** Back to the seed: store reloaded, tokens and uploads forgotten. */
    public synchronized void reset() {
        store.reset();
        tokens.clear();
        uploads.clear();
    }

    public static JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("message", "");
        answer.add("data", GSON.toJsonTree(data));
        return answer;
    }

    public static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "fail");
        answer.addProperty("message", message);
        return answer;
    }

    /** A new random token for the user; userFor resolves it until reset. */
    public synchronized String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The "users" object the token was issued for, or null. */
    public synchronized JsonObject userFor(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : store.find("users", id);
    }

    /** The signed-in user of the request; a request without a valid token is answered fail("请先登录"). */
    public JsonObject requireUser(Request req) {
        JsonObject user = userFor(req.token());
        if (user == null) {
            throw new Fail("请先登录");
        }
        return user;
    }

    /** Keeps an uploaded file; returns its path ("/upload/..."), served under url(). */
    public synchronized String saveUpload(Request.Part file) {
        String name = (uploads.size() + 1) + "_" + String.valueOf(file.filename).replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, file.bytes);
        return "/upload/" + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/")) {
                byte[] json = GSON.toJson(call(path.substring(5), new Request(ex))).getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", json);
            } else if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
                send(ex, 200, URLConnection.guessContentTypeFromName(path), uploads.get(path.substring(8)));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", poster(path));
            } else if (pages.containsKey(path)) {
                send(ex, 200, pageTypes.get(path), pages.get(path));
            } else {
                System.err.println("server replacement: no " + path);
                send(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized Object call(String name, Request req) throws Exception {
        Api handler = apis.get(name);
        if (handler == null) {
            System.err.println("server replacement: unknown api " + name);
            return fail("unknown api " + name);
        }
        try {
            return handler.handle(req);
        } catch (Fail f) {
            return fail(f.getMessage());
        }
    }

    /** A small PNG of one colour, the colour taken from the name. */
    private static byte[] poster(String name) throws IOException {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
