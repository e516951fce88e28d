package gamebackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's backend: an HTTPS server on 127.0.0.1 with the key store beside it
 * (backend.p12), taking the events the SDK posts to .../event/&lt;platform&gt;/&lt;package&gt;/&lt;event&gt;.
 * It checks each event's Ph2 signature (401 when it is wrong), records the event, and answers
 * with data/&lt;event&gt;.json when there is one (its type, action and data), otherwise with an
 * acknowledgement of the event's id; requestServerTime gets the server's clock, validateSubscription
 * the check of its subscription, and the events of the player's data are answered by PlayerProfiles.
 * "${backend}" in a data file stands for its own address, and GET /images/&lt;file&gt; serves
 * data/images, as the game's image host. failNext makes it refuse events for a while. The
 * server-driven features and overlay pages are ServerFeatures'.
 */
public class GameBackend {
    /** One event as the backend received it. */
    public static class Request {
        public final String eventName;
        public final String packageName;
        public final Map<String, String> form;
        public final JSONObject data;
        public final JSONObject customData;
        public final String ph2;
        public final boolean gzip;

        Request(String eventName, String packageName, Map<String, String> form, String ph2, boolean gzip) throws JSONException {
            this.eventName = eventName;
            this.packageName = packageName;
            this.form = form;
            this.data = new JSONObject(form.getOrDefault("data", "{}"));
            this.customData = new JSONObject(form.getOrDefault("customData", "{}"));
            this.ph2 = ph2;
            this.gzip = gzip;
        }

        public boolean isQueued() {
            return "1".equals(form.get("queued"));
        }

        @Override
        public String toString() {
            String custom = customData.toString();
            return eventName + (isQueued() ? " (queued)" : "") + " customData=" + (custom.length() > 120 ? custom.substring(0, 120) + "..." : custom);
        }
    }

    private static final Path HOME = Paths.get(System.getProperty("gamebackend.home", "stubs/backend"));

    private final HttpsServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final AtomicInteger failures = new AtomicInteger();
    private final PlayerProfiles profiles = new PlayerProfiles(HOME.resolve("data"));
    private volatile int failureStatus;
    private volatile String failureBody = "{\"error\":\"unavailable\"}";
    private final ServerFeatures features;

    private GameBackend(HttpsServer server) {
        this.server = server;
        this.features = new ServerFeatures(HOME.resolve("data"), "https://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static GameBackend start() throws Exception {
        char[] password = "backend".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(HOME.resolve("backend.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        GameBackend backend = new GameBackend(server);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    /** host:port to point the SDK at, for the system property pelradex.backend.host. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next count events are refused with the given HTTP status, as an overloaded backend would. */
    public void failNext(int status, int count) {
        failureStatus = status;
        failures.set(count);
    }

    /** As failNext, answering with the given body. */
    public void failNext(int status, int count, String body) {
        failureBody = body;
        failNext(status, count);
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<Request> requests(String eventName) {
        List<Request> named = new ArrayList<>();
        for (Request request : requests()) {
            if (request.eventName.equals(eventName)) {
                named.add(request);
            }
        }
        return named;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (features.servePage(exchange)) {
                return;
            }
            String[] path = exchange.getRequestURI().getPath().split("/");
            if ("GET".equals(exchange.getRequestMethod()) && path.length == 3 && path[1].equals("images")) {
                Path image = HOME.resolve("data").resolve("images").resolve(path[2]);
                respond(exchange, Files.exists(image) ? 200 : 404, Files.exists(image) ? Files.readAllBytes(image) : new byte[0], "image/png");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod()) || path.length < 3) {
                respond(exchange, 404, "{\"error\":\"unknown endpoint\"}");
                return;
            }
            String eventName = path[path.length - 1];
            String packageName = path[path.length - 2];
            boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            InputStream body = gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
            Request request = new Request(eventName, packageName, parseForm(readAll(body)), exchange.getRequestHeaders().getFirst("Ph2"), gzip);

            String expected = sign(eventName, packageName, request.data.optString("uid"), String.valueOf(request.data.optLong("ts")));
            if (!expected.equals(request.ph2)) {
                respond(exchange, 401, "{\"error\":\"invalid signature\"}");
                return;
            }
            if (failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                respond(exchange, failureStatus, failureBody);
                return;
            }
            requests.add(request);
            System.out.println("[backend] " + request);
            if (features.unauthorized(request)) {
                respond(exchange, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            respond(exchange, 200, answer(request).toString());
        } catch (JSONException e) {
            respond(exchange, 400, "{\"error\":\"malformed event\"}");
        }
    }

    private JSONObject answer(Request request) throws JSONException, IOException {
        JSONObject featureAnswer = features.answer(request);
        if (featureAnswer != null) {
            return featureAnswer;
        }
        Path file = HOME.resolve("data").resolve(request.eventName + ".json");
        JSONObject computed = profiles.answer(request);
        JSONObject response = computed != null ? computed : Files.exists(file)
                ? new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("${backend}", host()))
                : new JSONObject().put("data", new JSONObject().put("eventId", request.data.opt("id")).put("queued", request.isQueued()));
        response.put("name", request.eventName);
        if (request.eventName.equals("validateSubscription")) {
            response.put("data", Subscriptions.validate((JSONArray) response.remove("subscriptions"), request.customData));
        }
        if (request.eventName.equals("requestServerTime")) {
            response.put("type", "serverdata").put("action", "servertime")
                    .put("data", new JSONObject().put("serverTime", System.currentTimeMillis() / 1000));
        }
        return response;
    }

    /** The Ph2 signature: SHA-256 of event, package, user id and event time joined by "|". */
    static String sign(String eventName, String packageName, String uid, String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((eventName + "|" + packageName + "|" + uid + "|" + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        respond(exchange, status, body.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void respond(HttpExchange exchange, int status, byte[] bytes, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
