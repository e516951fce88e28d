package app.device

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

  /**
   * UrlUtils provide a suite of utility methods for URLs.
   */
  object UrlUtils {
    /** Returns the URL up to and including the last `/` of its path, or `null` if it is malformed. */
    @JvmStatic
    fun getDirectoryUrl(urlString: String?): String? {
      try {
        val url = URL(urlString)
        val protocol = url.protocol
        val host = if (url.port != -1) "${url.host}:${url.port}" else url.host
        val directory = url.path.substring(
                0, url.path.lastIndexOf("/") + 1)
        return "$protocol://$host$directory"
      } catch (e: MalformedURLException) {
        return null
      }
    }

    /**
     * Build a query string from a map of parameters, the values will be URL-encoded.
     * Entries with a `null` value are skipped.
     *
     * @param parameters the parameters to convert in a query string
     * @return [String] the converted query string
     */
    @JvmStatic
    fun buildQuery(parameters: Map<String, String?>): String {
      val queryStringBuilder = StringBuilder()
      for ((key, value) in parameters) {
        if (value != null) {
          // The separator precedes every kept entry but the first, so skipped nulls leave no stray
          // "&". Keys are appended unencoded.
          if (queryStringBuilder.isNotEmpty()) {
            queryStringBuilder.append("&")
          }
          queryStringBuilder.append(key).append("=").append(urlEncode(value))
        }
      }
      return queryStringBuilder.toString()
    }

    /**
     * Replace each `[key]` macro in the url with its value
     *
     * @param url the url to replace values
     * @param macros the macro values to use in replacement
     * @return [String] the custom url
     */
    @JvmStatic
    fun replaceMacros(url: String, macros: Map<String, String>): String {
      if (macros.isEmpty()) return url

      var replacedUrl = url
      for ((key, value) in macros) {
        // Replacements run in map order, so a value containing another [key] may itself be
        // replaced later.
        replacedUrl = replacedUrl.replace("[$key]", value)
      }
      return replacedUrl
    }

    /**
     * Encode a parameter to use in the query string.
     *
     * @param parameter the value to encode
     * @return [String] the encoded [parameter]
     */
    @JvmStatic
    fun urlEncode(parameter: String): String {
      try {
        // URLEncoder emits "+" for spaces. "%20" is valid in paths and queries alike, so "a b"
        // becomes a%20b.
        return URLEncoder.encode(
          parameter, "UTF-8").replace("+", "%20")
      } catch (ex: UnsupportedEncodingException) {
        ex.printStackTrace()
      }

      // Reached only if UTF-8 is unsupported; the value is then returned unencoded.
      return parameter
    }
  }
