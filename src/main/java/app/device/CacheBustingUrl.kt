package app.device

/**
 * Provides a URL, optionally made unique with the current time to bypass caches.
 */
class CacheBustingUrl(private val prodUrl: String,
                      private val token: String?,
                      private val cacheBust: Boolean) {
  fun getUrl(): String {
    // Busting appends epoch millis to token, not prodUrl. A null token always yields prodUrl.
    return if (cacheBust && token != null) "$token?${System.currentTimeMillis()}" else prodUrl
  }
}
