// Stand-in for the display-ad SDK's servers on loopback: the config server
// (/api/config/<version>/<siteId>) and the ad server (/ac?siteid&pgid&fmtid..., multipart field
// jsonMessage), answering from the data files in stubs/callara-server/data; it also takes the
// tracking pixels (/pixel/...) and logs (/log/..., body kept), and serves the SDK's scripts (/sdk/...) and VAST documents (/vast/...).
// "${BASE}" in a data file becomes this server's address.
package callara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallaraServer {

    /** One request the server took: its path, query parameters and jsonMessage (ad calls) or body (logs). */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final String jsonMessage;

        Request(String path, Map<String, String> query, String jsonMessage) {
            this.path = path;
            this.query = query;
            this.jsonMessage = jsonMessage;
        }
    }

    private final HttpServer server;
    private final Path data;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Format ids the ad server leaves unfilled: their ad calls get an empty answer. */
    public final Set<String> unfilledFormats = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Format ids whose ad call answer breaks off halfway, as when the connection drops mid-transfer. */
    public final Set<String> brokenFormats = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public CallaraServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public CallaraServer() throws IOException {
        this(Paths.get("stubs/callara-server/data"));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The config URL template the SDK's setting callara.config.url takes. */
    public String configUrlTemplate() {
        return baseUrl() + "/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER";
    }

    /** The measurement script URL the SDK's setting callara.omsdk.url takes. */
    public String omsdkUrl() {
        return baseUrl() + "/sdk/omsdk/omsdk-v1.min.js";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String jsonMessage = path.equals("/ac") ? formField(new String(body, StandardCharsets.UTF_8), "jsonMessage")
                : path.startsWith("/log/") ? new String(body, StandardCharsets.UTF_8) : null;
        requests.add(new Request(path, query, jsonMessage));
        String answer = null;
        int status = 200;
        if (path.startsWith("/api/config/")) {
            String[] parts = path.split("/");
            answer = readData("config-" + parts[parts.length - 1] + ".json");
            if (answer == null) status = 404;
        } else if (path.equals("/ac")) {
            answer = unfilledFormats.contains(query.get("fmtid")) ? ""
                    : readData("ad-" + query.get("siteid") + "-" + query.get("pgid") + "-" + query.get("fmtid") + ".json");
            if (answer == null) answer = "";
        } else if (path.startsWith("/sdk/") || path.startsWith("/vast/")) {
            answer = readData(path.substring(path.lastIndexOf('/') + 1));
            if (answer == null) status = 404;
        } else if (!path.startsWith("/pixel/") && !path.startsWith("/log/")) {
            status = 404;
        }
        byte[] out = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out, 0, path.equals("/ac") && brokenFormats.contains(query.get("fmtid")) ? out.length / 2 : out.length);
        }
    }

    private String readData(String name) throws IOException {
        Path file = data.resolve(name);
        if (!Files.exists(file)) return null;
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("${BASE}", baseUrl());
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The value of a multipart/form-data field. */
    private static String formField(String body, String name) {
        String marker = "name=\"" + name + "\"";
        int i = body.indexOf(marker);
        if (i < 0) return null;
        int start = body.indexOf("\r\n\r\n", i) + 4;
        int end = body.indexOf("\r\n--", start);
        return body.substring(start, end);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
