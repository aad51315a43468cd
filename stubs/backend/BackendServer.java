// Backend stand-in (not part of the app): replaces the app's own server, which is not in this
// repository. It speaks the protocol of the app's network/EncryptInterceptor both ways and keeps
// its state in memory. Run alone: java -cp <classes and gson> backend.BackendServer [port]
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The frame: one endpoint per path under /yy-api/. Every request is checked (session headers,
 * sign, decrypted data, check) before its endpoint runs; the answer is {status, message, data},
 * with data encrypted on every path that does not contain "common/".
 */
public class BackendServer {

    public static final String ROOT = "/yy-api/";
    private static final long MAX_SKEW_MILLIS = 10 * 60 * 1000L;

    /** One endpoint: computes its answer from the call and the state. */
    public interface Endpoint {
        Reply handle(Call call) throws Exception;
    }

    /** A verified request: its path, the caller (null for none), the plain JSON body. */
    public static final class Call {
        public final String path;
        public final String token;
        public final State.User user;
        public final JsonObject body;
        public final State state;
        public final JsonObject config;

        Call(String path, String token, State.User user, JsonObject body, State state, JsonObject config) {
            this.path = path;
            this.token = token;
            this.user = user;
            this.body = body;
            this.state = state;
            this.config = config;
        }

        /** A body value as text, "" when absent. */
        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A body value as a number, 0 when absent or not numeric. */
        public long num(String key) {
            try {
                return (long) Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** An answer: status 200 with data, or another status with a message. */
    public static final class Reply {
        final int status;
        final String message;
        final Object data;

        public Reply(int status, String message, Object data) {
            this.status = status;
            this.message = message;
            this.data = data;
        }

        public static Reply ok(Object data) {
            return new Reply(200, "success", data);
        }

        public static Reply error(int status, String message) {
            return new Reply(status, message, null);
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final JsonObject config;
    private final State state;
    private final String key;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public BackendServer(int port) throws IOException {
        config = loadConfig();
        key = config.get("key").getAsString();
        state = new State(config);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROOT, this::serve);
        server.setExecutor(executor);
        AccountEndpoints.register(this);
        ConfigEndpoints.register(this);
        TaskEndpoints.register(this);
        WalletEndpoints.register(this);
        TurnEndpoints.register(this);
        FriendEndpoints.register(this);
        HomeEndpoints.register(this);
        ContentEndpoints.register(this);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("[backend] listening on " + s.baseUrl());
    }

    public void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the app's -Dyouyou.api.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + ROOT;
    }

    public State state() {
        return state;
    }

    public JsonObject config() {
        return config;
    }

    /** A plain route outside the protocol: the pages and files the app loads, under /app-api/. */
    public void page(String path, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(path, handler);
    }

    private static JsonObject loadConfig() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/config.json")) {
            if (in == null) throw new IOException("backend/config.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(ROOT.length());
        Reply reply;
        boolean encrypted = !path.contains("common/");
        try {
            Endpoint endpoint = endpoints.get(path);
            if (!"POST".equals(ex.getRequestMethod()) || endpoint == null) {
                reply = Reply.error(404, "no such endpoint: " + path);
            } else {
                Object verified = verify(ex, path, encrypted);
                if (verified instanceof Reply) {
                    reply = (Reply) verified;
                } else {
                    // one endpoint at a time, so each sees and leaves the state whole
                    synchronized (state) {
                        reply = endpoint.handle((Call) verified);
                    }
                }
            }
        } catch (Exception e) {
            reply = Reply.error(500, "server error: " + e);
        }
        System.out.println("[backend] " + path + " -> " + reply.status + " " + reply.message);
        JsonObject out = new JsonObject();
        out.addProperty("status", reply.status);
        out.addProperty("message", reply.message);
        JsonElement data = reply.data == null ? JsonNull.INSTANCE : gson.toJsonTree(reply.data);
        if (encrypted && !data.isJsonNull()) {
            try {
                data = gson.toJsonTree(Crypto.encrypt(data.toString(), key));
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        out.add("data", data);
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The verified call, or the refusal. */
    private Object verify(HttpExchange ex, String path, boolean encrypted) throws IOException {
        String token = header(ex, "token");
        String newSession = header(ex, "new-session");
        String lastSession = header(ex, "last-session");
        String ts;
        try {
            ts = Crypto.decode(lastSession);
            if (!Crypto.hash(ts).equals(newSession)) return Reply.error(403, "会话校验失败");
            if (Math.abs(System.currentTimeMillis() - Long.parseLong(ts)) > MAX_SKEW_MILLIS) {
                return Reply.error(403, "请求已过期");
            }
        } catch (IllegalArgumentException e) {
            return Reply.error(403, "会话校验失败");
        }
        JsonObject envelope;
        try {
            envelope = JsonParser.parseString(readBody(ex)).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.error(400, "请求格式错误");
        }
        String channel = envelope.has("channel") ? envelope.get("channel").getAsString() : "";
        String sign = envelope.has("sign") ? envelope.get("sign").getAsString() : "";
        String check = envelope.has("check") ? envelope.get("check").getAsString() : "";
        String data = envelope.has("data") && !envelope.get("data").isJsonNull() ? envelope.get("data").getAsString() : "";
        if (!Crypto.hash(token + ":" + channel + ":" + ts).equals(sign)) return Reply.error(403, "签名校验失败");
        String plain = data;
        if (encrypted && !data.isEmpty()) {
            try {
                plain = Crypto.decrypt(data, key);
            } catch (Exception e) {
                return Reply.error(403, "数据解密失败");
            }
        }
        if (!Crypto.hash(token + ":" + channel + ":" + ts + ":" + plain).equals(check)) {
            return Reply.error(403, "数据校验失败");
        }
        JsonObject body = new JsonObject();
        if (!plain.isEmpty()) {
            JsonElement parsed = JsonParser.parseString(plain);
            if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
        }
        return new Call(path, token, state.user(token), body, state, config);
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
