/*
 * Reads a URL's whole response body into memory and decodes it as UTF-8. Any exception yields
 * null, including an HTTP error status, which makes getInputStream throw. Once opened, the
 * connection is disconnected in every case.
 */
package app.device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a small text resource; any failure gives null.
 */
public final class UrlFetcher {
    private UrlFetcher() {
    }

    public static String fetch(URL url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream; a 20 000-byte body needs at least
                // three reads of up to 8192 bytes.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
