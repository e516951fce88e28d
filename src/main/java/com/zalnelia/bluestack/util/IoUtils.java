/*
 * Stream helpers: closeQuietly closes a possibly null Closeable and ignores IOException, and copy
 * moves bytes in 64 KiB chunks until end of input, leaving both streams open.
 */
package com.zalnelia.bluestack.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class IoUtils {
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
       try {
         closeable.close();
       } catch (IOException ignore) {
       }
    }
  }

  public static void copy(InputStream in, OutputStream out) throws IOException {
    if (in == null || out == null) {
       throw new IOException("Unable to copy from or to a null stream.");
    }
    byte[] buff = new byte[64*1024];
    while (true) {
       int byteCount = in.read(buff);
       if (byteCount == -1) break;
       out.write(buff, 0, byteCount);
    }
  }
}
