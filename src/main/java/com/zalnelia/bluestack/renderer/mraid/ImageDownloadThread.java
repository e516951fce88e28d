/*
 * Background thread that downloads an image from a URL into the Pictures folder under external
 * storage and then asks the media scanner to index the saved file. run opens the connection and
 * derives a file name from the redirect Location header or the original URL, adding the
 * Content-Type image subtype as an extension. It then copies the stream to disk and reports
 * onSuccess or onFailure to the optional listener. MediaScanClient shares one scanner connection
 * with scanMedia: it scans the single path once connected and disconnects when the scan completes.
 */
package com.zalnelia.bluestack.renderer.mraid;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.zalnelia.bluestack.sdk.perf.util.SafeUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class ImageDownloadThread extends Thread {
    private final String url;
    private final Context context;
    private final DownloadListener listener;

    public ImageDownloadThread(Context context, DownloadListener listener, String url) {
        this.context = context;
        this.listener = listener;
        this.url = url;
    }

    /**
     * Directory named Pictures under the external storage root; run creates it if it is missing.
     */
    private File getPicturesDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Pictures");
    }

    /**
     * Returns null when the URI has no path or no headers were given, and run treats that as a
     * failure. Otherwise it takes the last path segment and, if the first Content-Type value has
     * an image/ part, appends that subtype unless the name already ends with it: path /a/cat with
     * image/png gives cat.png, and /a/cat.png stays cat.png.
     */
    private String resolveFileName(URI uri, Map<String, List<String>> headers) {
        String path = uri.getPath();
        if (path == null || headers == null) {
            return null;
        }

        String name = new File(path).getName();
        List<String> contentTypes = headers.get("Content-Type");

        // Without a usable Content-Type the bare path name is kept, with no extension added.
        if (contentTypes == null || contentTypes.isEmpty() || contentTypes.get(0) == null) {
            return name;
        }

        String[] typeSpec = contentTypes.get(0).split(";");

        for (String type : typeSpec) {
            if (type.contains("image/")) {
                // Takes the text after the slash, so a part such as image/jpeg yields .jpeg.
                String extension = "." + type.split("/")[1];

                if (!name.endsWith(extension)) {
                    return name + extension;
                }

                return name;
            }
        }

        return name;
    }

    /**
     * Builds a scanner client for the saved path with a null MIME type, hands it the connection
     * and then connects.
     */
    private void scanMedia(String newPicturePath) {
        MediaScanClient client = new MediaScanClient(newPicturePath, null);
        MediaScannerConnection connection = new MediaScannerConnection(context, client);
        // Must come before connect so that onMediaScannerConnected finds a non-null connection;
        // otherwise the client's null check would skip the scan.
        client.setConnection(connection);
        connection.connect();
    }

    @Override
    public void run() {
        // Thread.run does nothing here, because no Runnable was passed to the Thread constructor.
        super.run();

        // A null url ends the thread silently, without notifying the listener.
        if (url == null) {
            return;
        }

        File picturesDir = getPicturesDirectory();
        // If the directory cannot be created, opening the output file later throws, and the catch
        // reports onFailure.
        picturesDir.mkdirs();

        // Declared outside the try so that the finally block can release whatever was opened
        // before a failure.
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            // Parsed before connecting, so a malformed url throws IllegalArgumentException into
            // the catch and is reported as a failure.
            URI initialUri = URI.create(url);
            connection = SafeUrlConnection.openHttpConnection(url);
            is = new BufferedInputStream(connection.getInputStream());

            // When the response carries a Location header, that URI's path names the file instead
            // of the requested url.
            String location = connection.getHeaderField("Location");
            URI uri = TextUtils.isEmpty(location) ? initialUri : URI.create(location);
            String fileName = resolveFileName(uri, connection.getHeaderFields());

            // An unresolvable name reports a failure; the finally block still closes the stream
            // and the connection.
            if (fileName == null) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }

            File pictureFile = new File(picturesDir, fileName);

            // Replaces the contents of any existing file with the same name in the Pictures
            // directory.
            fos = new FileOutputStream(pictureFile);

            IoUtils.copy(is, fos);

            // Requests media indexing of the written file only after the copy has returned.
            scanMedia(pictureFile.toString());

            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailure();
            }
        } finally {
            // Runs on every exit path, including the early return for an unresolved file name.
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(fos);

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Outcome callbacks, invoked on the download thread itself.
     */
    public interface DownloadListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Holds the single path and MIME type to scan. The connection is set after construction
     * because MediaScannerConnection needs this client when it is built.
     */
    private class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        private final String path;
        private final String mimeType;

        private MediaScannerConnection connection;

        private MediaScanClient(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }

        private void setConnection(MediaScannerConnection connection) {
            this.connection = connection;
        }

        @Override
        public void onMediaScannerConnected() {
            // Guards against a callback that arrives before setConnection has been called.
            if (connection != null) {
                connection.scanFile(path, mimeType);
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
