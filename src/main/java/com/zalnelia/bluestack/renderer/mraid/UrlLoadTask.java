/*
 * Downloads a URL on its own thread and reports either the body, as a UTF-8 string with the URL as
 * base, or the exception. The listener is read only at the moment of reporting. cancel clears the
 * listener before interrupting, so a download that finishes after cancel reports nothing.
 */
package com.zalnelia.bluestack.renderer.mraid;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a page for an MRAID expand off the main thread and hands its HTML to the listener.
 */
public class UrlLoadTask extends Thread {
    private final String url;
    /**
     * Volatile because cancel writes it from another thread while run reads it.
     */
    private volatile UrlLoadListener listener;

    public UrlLoadTask(String url) {
        this.url = url;
    }

    public void setListener(UrlLoadListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        listener = null;
        interrupt();
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The whole body is buffered before decoding, so a multi-byte UTF-8 character split
            // across two 8192-byte reads still decodes correctly.
            try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Read once into a local, so a cancel between the null check and the call cannot
                // cause a NullPointerException.
                UrlLoadListener current = listener;
                if (current != null) {
                    // Runs inside the try, so an exception thrown by onContentLoaded comes back to
                    // the same listener through onTaskFailed.
                    current.onContentLoaded(out.toString("UTF-8"), url);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            UrlLoadListener current = listener;
            if (current != null) {
                current.onTaskFailed(e);
            }
        }
    }

    public interface UrlLoadListener {
        void onContentLoaded(String html, String baseUrl);

        void onTaskFailed(Exception e);
    }
}
