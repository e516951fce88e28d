// Stand-in for the TV-sync SDK's content server, on loopback over TLS (the SDK fetches packages by
// https). It serves the files of one folder per
// app id (settings, campaigns and audiotracks JSON, per-campaign layout files, packages zipped from
// their folders, sprite sheets built from each audiotrack's PCM samples, the consent page), answers targeting from the
// campaigns it lists, recognises the audio signatures of the remote-recognition client against its programmes' audio,
// and takes tracking events, which it keeps with their token. In a served JSON file "{base}" becomes this server's address and "{app}"
// the app id.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentServer implements AutoCloseable {
    /** One request as received. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> query;
        public final String token;
        public final String body;

        Request(String method, String path, Map<String, List<String>> query, String token, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.token = token;
            this.body = body;
        }
    }

    private final File root;
    private final HttpsServer server;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, AtomicInteger> drops = new ConcurrentHashMap<>();

    /** Serves root over TLS with the key of the key store (PKCS12, password "changeit"). */
    public ContentServer(File root, File keyStore) throws Exception {
        this.root = root;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The next count requests whose path starts with the prefix lose their connection unanswered. */
    public void dropNext(String pathPrefix, int count) {
        drops.put(pathPrefix, new AtomicInteger(count));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod(), path, query,
                exchange.getRequestHeaders().getFirst("token"), body));
        for (Map.Entry<String, AtomicInteger> drop : drops.entrySet()) {
            if (path.startsWith(drop.getKey()) && drop.getValue().getAndDecrement() > 0) {
                exchange.close();
                return;
            }
        }
        try {
            String[] parts = path.substring(1).split("/");
            if (parts.length == 2 && parts[0].equals("jsons")) {
                sendJson(exchange, new File(appDir(query), parts[1]));
            } else if (parts.length == 3 && parts[0].equals("definitions")) {
                sendJson(exchange, new File(new File(new File(root, parts[1]), "definitions"), parts[2]));
            } else if (parts.length == 3 && parts[0].equals("packages") && parts[2].endsWith(".zip")) {
                sendZip(exchange, new File(new File(new File(root, parts[1]), "packages"), parts[2].replace(".zip", "")));
            } else if (parts.length == 3 && parts[0].equals("audiotracks") && parts[2].endsWith(".ssbin")) {
                sendSprite(exchange, new File(new File(new File(root, parts[1]), "audiotracks"), parts[2].replace(".ssbin", "")));
            } else if (parts.length == 2 && parts[0].equals("acr") && exchange.getRequestMethod().equals("POST")) {
                recognise(exchange, new File(new File(root, parts[1]), "remote"), new JSONObject(body));
            } else if (parts.length == 3 && parts[0].equals("consent")) {
                sendFile(exchange, new File(new File(new File(root, parts[1]), "consent"), parts[2]));
            } else if (parts.length == 2 && parts[0].equals("target")) {
                sendTargeting(exchange, new File(new File(root, parts[1]), "campaigns.json"), query.get("cids[]"));
            } else if (parts.length == 2 && parts[0].equals("tracking") && exchange.getRequestMethod().equals("POST")) {
                receiveTracking(exchange, new File(new File(root, parts[1]), "settings.json"), body);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private File appDir(Map<String, List<String>> query) {
        List<String> appId = query.get("appid");
        return new File(root, appId == null || appId.isEmpty() ? "-" : appId.get(0));
    }

    /** The file's text, with "{base}" as this server's address and "{app}" as its app id. */
    private String read(File file) throws IOException {
        String app = root.toPath().relativize(file.toPath()).getName(0).toString();
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{base}", url().substring(0, url().length() - 1))
                .replace("{app}", app);
    }

    private void sendJson(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json", read(file).getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "text/html", Files.readAllBytes(file.toPath()));
    }

    private void sendZip(HttpExchange exchange, File folder) throws IOException {
        File[] files = folder.listFiles(File::isFile);
        if (files == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        send(exchange, 200, "application/zip", zip.toByteArray());
    }

    /**
     * A sprite sheet: the number of samples (16-bit little endian), then each sample's 4-character name and its PCM,
     * from the files of the audiotrack's folder (all of one size), in name order.
     */
    private void sendSprite(HttpExchange exchange, File folder) throws IOException {
        File[] files = folder.listFiles(File::isFile);
        if (files == null || files.length == 0) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        java.util.Arrays.sort(files);
        ByteArrayOutputStream sprite = new ByteArrayOutputStream();
        sprite.write(files.length & 0xff);
        sprite.write(files.length >> 8);
        for (File file : files) {
            sprite.write(file.getName().substring(0, 4).getBytes(StandardCharsets.US_ASCII));
            sprite.write(Files.readAllBytes(file.toPath()));
        }
        send(exchange, 200, "application/octet-stream", sprite.toByteArray());
    }

    /**
     * Finds the programme whose audio's loudness, 100 ms frame by frame, best follows the signature received
     * (Pearson correlation, at each frame offset) and answers its campaigns and programme data with that confidence.
     */
    private void recognise(HttpExchange exchange, File folder, JSONObject request) throws Exception {
        JSONObject programmes = new JSONObject(new String(Files.readAllBytes(new File(folder, "programmes.json").toPath()),
                StandardCharsets.UTF_8));
        JSONArray signature = request.getJSONArray("signature");
        double[] heard = new double[signature.length()];
        for (int i = 0; i < heard.length; i++) {
            heard[i] = signature.getDouble(i);
        }
        JSONObject best = null;
        double confidence = 0;
        JSONArray list = programmes.getJSONArray("programmes");
        for (int i = 0; i < list.length(); i++) {
            JSONObject programme = list.getJSONObject(i);
            double[] reference = loudness(Files.readAllBytes(new File(folder, programme.getString("audio")).toPath()),
                    programmes.getInt("rate") / 10);
            for (int offset = 0; offset + heard.length <= reference.length; offset++) {
                double score = pearson(heard, reference, offset);
                if (best == null || score > confidence) {
                    best = programme;
                    confidence = Math.max(score, 0);
                }
            }
        }
        JSONObject metadata = best == null ? new JSONObject()
                : new JSONObject().put("campaigns", best.getJSONArray("campaigns")).put("epg", best.getJSONObject("epg"));
        send(exchange, 200, "application/json", new JSONObject().put("confidence", confidence).put("metadata", metadata)
                .toString().getBytes(StandardCharsets.UTF_8));
    }

    private static double[] loudness(byte[] pcm, int frame) {
        java.nio.ShortBuffer samples = java.nio.ByteBuffer.wrap(pcm).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        double[] frames = new double[samples.limit() / frame];
        for (int f = 0; f < frames.length; f++) {
            double sum = 0;
            for (int i = f * frame; i < (f + 1) * frame; i++) {
                sum += (double) samples.get(i) * samples.get(i);
            }
            frames[f] = Math.sqrt(sum / frame);
        }
        return frames;
    }

    private static double pearson(double[] a, double[] b, int offset) {
        double meanA = 0;
        double meanB = 0;
        for (int i = 0; i < a.length; i++) {
            meanA += a[i] / a.length;
            meanB += b[offset + i] / a.length;
        }
        double ab = 0;
        double aa = 0;
        double bb = 0;
        for (int i = 0; i < a.length; i++) {
            ab += (a[i] - meanA) * (b[offset + i] - meanB);
            aa += (a[i] - meanA) * (a[i] - meanA);
            bb += (b[offset + i] - meanB) * (b[offset + i] - meanB);
        }
        return aa == 0 || bb == 0 ? 0 : ab / Math.sqrt(aa * bb);
    }

    /** The asked campaigns that the campaigns file lists and that are not capped. */
    private void sendTargeting(HttpExchange exchange, File campaignsFile, List<String> asked) throws Exception {
        if (!campaignsFile.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JSONArray actives = new JSONObject(read(campaignsFile)).optJSONArray("actives");
        JSONArray cids = new JSONArray();
        for (String id : asked == null ? Collections.<String>emptyList() : asked) {
            for (int i = 0; actives != null && i < actives.length(); i++) {
                JSONObject campaign = actives.getJSONObject(i);
                JSONObject state = campaign.optJSONObject("state");
                if (String.valueOf(campaign.optInt("id", -1)).equals(id) && (state == null || !state.optBoolean("capped"))) {
                    cids.put(Integer.parseInt(id));
                }
            }
        }
        send(exchange, 200, "application/json", new JSONObject().put("cids", cids).put("errors", new JSONArray())
                .toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Takes an event sent with the token of the app's settings; refuses others. */
    private void receiveTracking(HttpExchange exchange, File settingsFile, String body) throws Exception {
        String token = new JSONObject(read(settingsFile)).getJSONObject("tracking").optString("token");
        boolean valid = token.equals(exchange.getRequestHeaders().getFirst("token"));
        if (valid) {
            new JSONObject(body);
        }
        send(exchange, valid ? 200 : 401, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }
}
