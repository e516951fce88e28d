package zipline

/** Loads the QuickJS native library. */
fun load() {
  // Resolves the platform file name, such as libquickjs.so on Android, and throws
  // UnsatisfiedLinkError if it is absent.
  System.loadLibrary("quickjs")
}
