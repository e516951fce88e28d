package app.device

/**
 * Helper object to detect if a payload is an HTML document
 */
object HtmlDetector {
  /**
   * Allows leading whitespace. (?s) lets .* span newlines, because matches() must cover the whole
   * payload.
   */
  private val doctypePattern = Regex("\\s*<!DOCTYPE html(?s).*", RegexOption.IGNORE_CASE)

  /**
   * Checks for a DOCTYPE Document Type Definition at the beginning of the page.
   * @param rawHtml The payload to check
   * @return `true` if the payload starts with a DOCTYPE html
   */
  @JvmStatic
  fun isHtml(rawHtml: String): Boolean {
    return rawHtml.matches(doctypePattern)
  }
}
