// Stand-in for the ad SDK's config (dispatcher) server, on loopback over TLS. It answers
// GET {version}/{appId} with the config in apps/{appId}.json and an Expires header, and takes
// POST {version}/event/{appId} and POST {version}/adrequest-adn/{appId}, keeping each request it
// received and answering with the sync interval headers.
package dispatcherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DispatcherServer implements AutoCloseable {
    /** The setting that points the SDK at this server. */
    public static final String URL_PROPERTY = "bluestack.dispatcher.url";
    private static final Path HOME = Path.of("stubs/dispatcher");
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    /** What the server received. */
    public record Request(String method, String path, Map<String, List<String>> headers, String body) {
        public String header(String name) {
            return headers.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name))
                    .map(e -> e.getValue().get(0)).findFirst().orElse(null);
        }
    }

    public final List<Request> received = new CopyOnWriteArrayList<>();
    /** Seconds until a served config expires; negative serves one that has expired already. */
    public volatile long configLifetimeSeconds = 3600;
    /** Seconds between event uploads that the server asks for. */
    public volatile long eventsInterval = 60;
    /** Seconds between ad-request uploads that the server asks for. */
    public volatile long adRequestsInterval = 60;

    private final HttpsServer server;

    private DispatcherServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts on the loopback port named by the setting. */
    public static DispatcherServer start() throws Exception {
        URI uri = URI.create(System.getProperty(URL_PROPERTY));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        DispatcherServer dispatcher = new DispatcherServer(https);
        https.createContext("/", dispatcher::handle);
        https.start();
        return dispatcher;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(HOME.resolve("tls/server.p12").toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /** Waits until a request whose path and body contain the given parts has arrived. */
    public Request await(String method, String pathPart, String bodyPart, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            for (Request request : received) {
                if (request.method().equals(method) && request.path().contains(pathPart) && request.body().contains(bodyPart)) {
                    return request;
                }
            }
            TimeUnit.MILLISECONDS.sleep(20);
        }
        throw new AssertionError("No " + method + " " + pathPart + " in " + received);
    }

    public long count(String method, String pathPart) {
        return received.stream().filter(r -> r.method().equals(method) && r.path().contains(pathPart)).count();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new Request(method, path, Map.copyOf(exchange.getRequestHeaders()), body));
        // {version}/{appId}, {version}/event/{appId} or {version}/adrequest-adn/{appId}
        String[] parts = path.substring(1).split("/");
        String appId = parts[parts.length - 1];
        if (method.equals("GET") && parts.length == 2) {
            Path config = HOME.resolve("apps").resolve(appId + ".json");
            if (!appId.matches("[0-9A-Za-z_-]+") || !Files.exists(config)) {
                reply(exchange, 404, "unknown app " + appId);
                return;
            }
            ZonedDateTime expires = ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(configLifetimeSeconds);
            exchange.getResponseHeaders().add("Expires", HTTP_DATE.format(expires));
            reply(exchange, 200, Files.readString(config));
        } else if (method.equals("POST") && parts.length == 3 && parts[1].equals("event")) {
            exchange.getResponseHeaders().add("Event-Rsync-Interval", String.valueOf(eventsInterval));
            reply(exchange, 200, "");
        } else if (method.equals("POST") && parts.length == 3 && parts[1].equals("adrequest-adn")) {
            exchange.getResponseHeaders().add("Adrequest-Rsync-Interval", String.valueOf(adRequestsInterval));
            reply(exchange, 200, "");
        } else {
            reply(exchange, 404, "no such call");
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
