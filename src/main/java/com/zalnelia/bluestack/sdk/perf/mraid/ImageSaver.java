/*
 * Downloads an image into the Pictures folder of external storage and reports the outcome through
 * SaveCallback. run opens the connection, derives a file name from the URL path, or the Location
 * header when present, plus the Content-Type, copies the body into that file, then asks the media
 * scanner to index it. Callbacks are invoked from run, so they fire on whichever thread executes
 * it.
 */
package com.zalnelia.bluestack.sdk.perf.mraid;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.zalnelia.bluestack.sdk.perf.util.SafeUrlConnection;
import com.zalnelia.bluestack.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class ImageSaver extends Thread {

    private final Context context;
    private final String url;
    private final SaveCallback callback;

    public interface SaveCallback {
        void onSaved();

        void onSaveFailed();
    }

    public ImageSaver(Context context, SaveCallback callback, String url) {
        this.context = context;
        this.callback = callback;
        this.url = url;
    }

    private File getPicturesDirectory() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
    }

    /**
     * Takes the last path segment and, when the first Content-Type value names an image type,
     * appends that subtype unless already present. For path /img/photo and Content-Type image/png;
     * charset=x the result is photo.png, while /img/photo.png stays as is. Returns null when the
     * URI has no path or there are no headers, which run treats as failure.
     */
    private String resolveFileName(URI uri, Map headerFields) {
        String path = uri.getPath();
        if (path == null || headerFields == null) {
            return null;
        }
        String filename = new File(path).getName();
        List<String> contentTypes = (List<String>)
                headerFields.get("Content-Type");
        if (contentTypes == null || contentTypes.isEmpty() || contentTypes.get(0) == null) {
            return filename;
        }
        // Only the first token containing image/ is used; the break stops after it, and a leading
        // space before it does not affect the split on the slash.
        String[] types = contentTypes.get(0).split(";");
        for (String type : types) {
            if (type.contains("image/")) {
                String subType = '.' + type.split("/")[1];
                if (!filename.endsWith(subType)) {
                    filename += subType;
                }
                break;
            }
        }
        return filename;
    }

    /**
     * The connection must be attached to the client before connect, because the scan request is
     * issued from onMediaScannerConnected using that stored connection.
     */
    private void scanFile(String path) {
        MediaScanClient client = new MediaScanClient(path, null);
        MediaScannerConnection connection = new MediaScannerConnection(context, client);
        client.attachConnection(connection);
        connection.connect();
    }

    /**
     * Drives a single scan: requests it once connected and disconnects when the scan completes;
     * the null MIME type is passed through unchanged.
     */
    private class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private final String path;
        private final String mimeType;

        private MediaScannerConnection connection;

        private MediaScanClient(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }

        void attachConnection(MediaScannerConnection connection) {
            this.connection = connection;
        }

        @Override
        public void onMediaScannerConnected() {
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

    @Override
    public void run() {
        super.run();
        // A null url makes run return without invoking either callback.
        if (url != null) {
            File directory = getPicturesDirectory();
            directory.mkdirs();
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            HttpURLConnection connection = null;
            try {
                URI uri = URI.create(url);
                connection = SafeUrlConnection.openHttpConnection(url);
                inputStream = new BufferedInputStream(connection.getInputStream());
                //attempt to resolve the path and name
                String redirectUrl = connection.getHeaderField("Location");
                if (!TextUtils.isEmpty(redirectUrl)) {
                    uri = URI.create(redirectUrl);
                }
                String fileName = resolveFileName(uri, connection.getHeaderFields());
                if (fileName == null) {
                    if (null != callback) {
                        callback.onSaveFailed();
                    }
                    return;
                }

                File targetFile = new File(directory, fileName);
                fileOutputStream = new FileOutputStream(targetFile);
                IoUtils.copy(inputStream, fileOutputStream);
                scanFile(targetFile.toString());
                if (null != callback) {
                    callback.onSaved();
                }

            } catch (Exception e) {
                if (null != callback) {
                    callback.onSaveFailed();
                }
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(fileOutputStream);
                if (null != connection) {
                    connection.disconnect();
                }
            }
        }
    }
}
