/*
 * Stream helpers: one closes a Closeable and ignores its IOException, the other copies an input
 * stream into an output stream until the end of the stream.
 */
package com.zalnelia.bluestack.renderer.mraid;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class IoUtils {
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // Do nothing
      }
    }
  }

  public static void copy(InputStream in, OutputStream out) throws IOException {
    if (in == null || out == null) {
      throw new IOException("Unable to copy from or to a null stream.");
    }
    byte[] buffer = new byte[65536];
    int bytesRead;
    // Only bytesRead bytes are written, so a short last read does not write stale buffer bytes.
    // copy neither flushes nor closes either stream.
    while ((bytesRead = in.read(buffer)) != -1) {
      out.write(buffer, 0, bytesRead);
    }
  }
}
