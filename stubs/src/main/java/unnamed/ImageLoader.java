/*
 * Downloads each URI once over HTTP into a cache directory, keyed by URI in an in-memory map of
 * files, and decodes the image from that file; loadImage does this on one background thread and
 * posts the started, complete and failed callbacks to the main looper, and both unreadable
 * downloads and undecodable files are reported as IO_ERROR.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the image-loading library the SDK bundles: downloads an image once into its disk
 * cache, named by the FileNameGenerator, and decodes it from there. Results reach the listener on
 * the main thread.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private final Map<String, File> cachedFiles = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private File cacheDir = new File(System.getProperty("java.io.tmpdir"), "images");
    private FileNameGenerator fileNameGenerator = uri -> String.valueOf(uri.hashCode());

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(File cacheDir, FileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    public Map<String, File> getCachedFiles() {
        return cachedFiles;
    }

    public void clearDiskCache() {
        for (File file : cachedFiles.values()) {
            file.delete();
        }
        cachedFiles.clear();
    }

    public Bitmap loadImageSync(String uri) {
        try {
            return BitmapFactory.decodeFile(download(uri).getAbsolutePath());
        } catch (IOException e) {
            return null;
        }
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onLoadingStarted(uri, null));
        executor.execute(() -> {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(download(uri).getAbsolutePath());
                if (bitmap == null) {
                    throw new IOException("not an image");
                }
                main.post(() -> listener.onLoadingComplete(uri, null, bitmap));
            } catch (IOException e) {
                main.post(() -> listener.onLoadingFailed(uri, null, new NativeAdRenderer(NativeAdRenderer.FailType.IO_ERROR)));
            }
        });
    }

    private File download(String uri) throws IOException {
        File file = cachedFiles.get(uri);
        if (file != null && file.exists()) {
            return file;
        }
        cacheDir.mkdirs();
        file = new File(cacheDir, fileNameGenerator.generate(uri));
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        cachedFiles.put(uri, file);
        return file;
    }
}
