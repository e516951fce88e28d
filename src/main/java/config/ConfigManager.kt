package config

interface ConfigManager {
    /**
     * Fetches the configuration of siteId; the result reaches the ConfigResponse.
     */
    fun fetch(siteId: Int, forceRefresh: Boolean)
}
