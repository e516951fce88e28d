/*
 * Performs blocking GET and POST requests and wraps the status code, the body text and one chosen
 * response header into an HttpResponse. Both methods first pass the caller's headers through
 * PrivacyHeaderFilter and copy the result into a new map, then set each entry as a request
 * property. readStream turns the response body into text. Connections are disconnected in finally
 * on every path, and I/O failures reach the caller as IOException.
 */
package com.zalnelia.bluestack.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import com.zalnelia.bluestack.http.PrivacyHeaderFilter;

public abstract class HttpHelper {
    private static final String TAG = "r";

    /**
     * Uses a 5 second connect timeout, and the returned header value is the Expires header. The
     * "https" prefix test is case-sensitive; other URLs take the plain HttpURLConnection branch.
     */
    static public HttpResponse get(String urlPath, HashMap headerMap) throws IOException {
        final HashMap headerMapFiltered = new HashMap(PrivacyHeaderFilter.filter(headerMap));
        HttpURLConnection urlConnection;
        URL url = new URL(urlPath);
        if(urlPath.startsWith("https")) {
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5 * 1000);
        } else {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5 * 1000);
        }
        Iterator it = headerMapFiltered.entrySet().iterator();
        while (it.hasNext()){
            // Keys and values are cast to String, so any non-String entry in the filtered map
            // throws ClassCastException.
            Map.Entry pair = (Map.Entry)it.next();
            urlConnection.setRequestProperty((String)pair.getKey(), (String)pair.getValue());
        }
        try {
            // For HTTP error statuses of 400 and above, HttpURLConnection.getInputStream throws
            // IOException, so those responses reach the catch below instead of becoming an
            // HttpResponse.
            final String info = readStream(urlConnection.getInputStream());
            final int responseCode = urlConnection.getResponseCode();
            final String expires = urlConnection.getHeaderField("Expires");
            final HttpResponse response = new HttpResponse(responseCode, info, expires);
            return response;
        } catch (IOException e) {
            // The error stream is closed unread, and the original exception is rethrown, so the
            // caller sees the first failure rather than any close error.
            final InputStream errorStream = urlConnection.getErrorStream();
            if (errorStream != null) {
                try {
                    errorStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw e;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * The connection is always cast to HttpsURLConnection, so the URL must be https or the cast
     * throws. headerName chooses which response header ends up in the HttpResponse, and the
     * connect timeout is 15 seconds.
     */
    static public HttpResponse post(String urlPath, HashMap headerMap, String data, String headerName) throws IOException {
        final HashMap headerMapFiltered = new HashMap(PrivacyHeaderFilter.filter(headerMap));
        final URL url = new URL(urlPath);
        HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
        httpsConnection.setRequestMethod("POST");
        httpsConnection.setDoOutput(true);
        httpsConnection.setConnectTimeout(15*1000);

        Iterator it = headerMapFiltered.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry pair = (Map.Entry)it.next();
            httpsConnection.setRequestProperty((String)pair.getKey(), (String)pair.getValue());
        }

        it = headerMapFiltered.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry pair = (Map.Entry)it.next();
            httpsConnection.setRequestProperty((String)pair.getKey(), (String)pair.getValue());
        }
        // Set after the caller's headers; setRequestProperty replaces an existing value, so any
        // Content-Type the caller passed is overridden with JSON.
        httpsConnection.setRequestProperty("Content-Type", "application/json");

        // Encodes with the platform default charset; data must not be null.
        final byte[] result = data.getBytes();
        try {
            // The body must be written and its stream closed before getInputStream, which sends
            // the request and waits for the response.
            OutputStream outputStream = httpsConnection.getOutputStream();
            try {
                outputStream.write(result);
            } finally {
                outputStream.close();
            }

            final String info = readStream(httpsConnection.getInputStream());
            final int responseCode = httpsConnection.getResponseCode();
            final String syncInterval = httpsConnection.getHeaderField(headerName);
            final HttpResponse response = new HttpResponse(responseCode, info, syncInterval);
            return response;
        } finally {
            httpsConnection.disconnect();
        }
    }

    /**
     * Reads line by line and appends "\n" after each line, so a body "a\r\nb" comes back as
     * "a\nb\n". An IOException while reading is printed, and the text read so far is returned.
     */
    private static String readStream(InputStream inputStream) {
        DebugLog.d(TAG, "Start reading data from stream");
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        DebugLog.d(TAG, "Finish reading data from stream");
        return builder.toString();
    }
}
