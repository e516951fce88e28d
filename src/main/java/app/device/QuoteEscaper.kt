package app.device

/** Will escape quotes in a string if it hasn't been escaped previously. */
object QuoteEscaper {

  /** A new pattern instance is created for each call. */
  private val quotePattern: Regex
          get() = Regex("(?<!\\\\)'")

  /**
   * Escape single quotes that haven't already been escaped.
   */
  @JvmStatic
  public fun escapeSingleQuotes(stringToEscape: String): String {
    // The lookbehind skips quotes already after a backslash. The replacement inserts one literal
    // backslash: it's becomes it\'s.
    return quotePattern.replace(stringToEscape, "\\\\'")
  }
}
