/*
 * Exception whose message is required and non-null; its companion is empty.
 */
package zipline

public class ZiplineException(override val message: String) : Exception(message) {
  companion object
}
