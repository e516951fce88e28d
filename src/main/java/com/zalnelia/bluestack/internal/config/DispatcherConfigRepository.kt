/*
 * Loads the dispatcher config, preferring the DataStore cache and fetching from the server when
 * needed. loadConfig takes the first cached value and fetches when it is expired, stored under
 * another key or stored under another SDK version; a cache read error also triggers a fetch,
 * starting from an empty config. A successful fetch initializes SdkConfig and writes back to the
 * cache, while a failed fetch falls back to the cached config if it still matches.
 */
package com.zalnelia.bluestack.internal.config

import android.content.Context
import androidx.datastore.core.DataStore
import com.zalnelia.bluestack.MobileAds
import com.zalnelia.bluestack.util.AdSharedPreferences
import com.zalnelia.bluestack.util.DebugLog
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transform

internal class DispatcherConfigRepository(
    private val configDataStore: DataStore<DispatcherConfig>,
    private val dispatcherApi: ConfigFetcher,
    private val adSharedPreferences: AdSharedPreferences,
) {

    suspend fun loadConfig(serverKey: String, context: Context): Result<DispatcherConfig> {
        // Only the first emission is taken by first(), so later cache writes made by saveToCache
        // do not re-run this transform.
        return configDataStore.data.transform { config ->
            emit(
                if (config.needsRefresh(serverKey)) fetchFromServer(serverKey, context, config)
                else {
                    DebugLog.d(LOG_TAG, "use config from the cache")
                    Result.success(config)
                }
            )
        }.catch {
            DebugLog.d(LOG_TAG, "fail to read config from the cache: ${it.message}")
            // The cache could not be read: fetch from the server, starting from an empty config
            emit(fetchFromServer(serverKey, context, DispatcherConfig(placements = mutableListOf())))
        }.first()
    }

    private suspend fun fetchFromServer(
        key: String,
        context: Context,
        config: DispatcherConfig,
    ): Result<DispatcherConfig> {
        DebugLog.d(LOG_TAG, "fetching new config from the server")
        // The cached config's expires value is passed to the fetcher along with the key.
        return dispatcherApi.fetchConfig(key, context, config.expires)
            .onSuccess { newConfig ->
                SdkConfig.initialize(newConfig, adSharedPreferences, key)
                saveToCache(newConfig)
            }.onFailure {
                DebugLog.d(LOG_TAG, "fail to fetch config from the server: ${it.message}")
                // onFailure is inline, so this return leaves fetchFromServer itself and replaces
                // the failure result with the fallback.
                return if (config.isCacheValid(key)) {
                    DebugLog.d(LOG_TAG, "use config from the cache as fallback")
                    Result.success(config)
                } else {
                    Result.failure(it)
                }
            }
    }

    private suspend fun saveToCache(newConfig: DispatcherConfig): DispatcherConfig {
        // The new config is returned even when the cache write fails; that failure is only logged.
        return newConfig.also {
            try {
                configDataStore.updateData {
                    newConfig
                }
                DebugLog.d(LOG_TAG, "New config has been cached successfully")
            } catch (e: Exception) {
                DebugLog.d(LOG_TAG, "fail to save config into cache: ${e.message}")
            }
        }
    }

    /**
     * Expiry is ignored here, so an expired config with a matching key and SDK version still
     * serves as the fallback.
     */
    private fun DispatcherConfig.isCacheValid(key: String): Boolean {
        return appId.toString() == key && MobileAds.version == adSharedPreferences.sdkVersion
    }

    private fun DispatcherConfig.needsRefresh(key: String): Boolean {
        return isExpired() || appId.toString() != key || MobileAds.version != adSharedPreferences.sdkVersion
    }

    companion object {
        private const val LOG_TAG = "DispatcherConfigRepository"
    }
}
