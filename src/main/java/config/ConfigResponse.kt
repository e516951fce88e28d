package config

/**
 * Hears the outcome of a configuration fetch.
 */
interface ConfigResponse {
    fun onError(e: Exception)
    fun onConfigurationFetched(remoteConfig: RemoteConfig)
}
