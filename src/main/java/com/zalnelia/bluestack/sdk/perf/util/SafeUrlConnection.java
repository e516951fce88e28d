/*
 * Opens HTTP connections after checking and normalizing the URL string. openHttpConnection rejects
 * strings that URLDecoder cannot decode and tries normalizeUrl, falling back to the original
 * string if that throws. It then sets the system user agent and 5-second connect and read
 * timeouts.
 */
package com.zalnelia.bluestack.sdk.perf.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

import javax.net.ssl.HttpsURLConnection;

public abstract class SafeUrlConnection extends HttpsURLConnection {

    protected SafeUrlConnection() {
        super(null);
    }

    /**
     * The multi-argument URI constructor quotes illegal characters in each component, so a space
     * in the path becomes %20.
     */
    static URI toUri(String urlStr) throws MalformedURLException, URISyntaxException {
        URL url = new URL(urlStr);
        return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
    }

    public static HttpURLConnection openHttpConnection(String url) throws IOException {
        if (isImproperlyEncoded(url)) {
            throw new IllegalArgumentException("URL is improperly encoded ");
        }

        try {
            url = normalizeUrl(url);
        } catch (Exception e) {
        }

        URL u = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        connection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return connection;
    }

    /**
     * Malformed escapes such as "%zz" or a trailing "%" make URLDecoder throw
     * IllegalArgumentException, which counts as improperly encoded.
     */
    static boolean isImproperlyEncoded(String url) {
        try {
            URLDecoder.decode(url, "UTF-8");
            return false;
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return true;
        }
    }

    // Returns true when the string cannot be parsed as a URI
    static boolean isValidUri(String url) {
        try {
            URI uri = new URI(url);
            return false;
        } catch (URISyntaxException e) {
            return true;
        }
    }

    public static String normalizeUrl(String url) throws UnsupportedEncodingException, MalformedURLException,
            URISyntaxException {
        if (isImproperlyEncoded(url)) {
            throw new UnsupportedEncodingException("URL is improperly encoded ");
        } else {
            // A string that parses as a URI is kept as it is; one that does not is rebuilt through
            // toUri so that its illegal characters get quoted.
            URI uri = isValidUri(url) ? toUri(url) : new URI(url);
            URL encodedUrl = uri.toURL();
            return encodedUrl.toString();
        }
    }
}
