package zipline

/**
 * A closeable service. Closing does nothing by default.
 */
interface ZiplineService :  AutoCloseable {
  /**
   * A no-op default, so any service can be closed by CallHandlerScope without overriding this.
   */
  override fun close() {
  }
}
