package tv.sync.syncdisplay

import tv.sync.syncdisplay.service.sync.SyncService
import tv.sync.syncdisplay.service.sync.SyncServiceImplV2
import tv.sync.syncdisplay.service.targeting.TargetingService
import tv.sync.syncdisplay.service.targeting.TargetingServiceImpl
import tv.sync.syncdisplay.service.tracking.TrackingService
import tv.sync.syncdisplay.service.tracking.TrackingServiceImpl

/**
 * Factory class that creates and caches services.
 *
 * This factory is responsible for managing the creation and caching of different service types
 * including sync services, targeting services, and tracking services. Sync and targeting services
 * are cached per appId, tracking services per URL.
 */
internal object ServiceFactory {
    /**
     * Sync and targeting caches are separate maps, so one appId gets one instance of each. Entries
     * are never removed; they live as long as the process.
     */
    private val syncServices: MutableMap<String, SyncService> = mutableMapOf()
    private val targetingServices: MutableMap<String, TargetingService> = mutableMapOf()
    private val trackingServices: MutableMap<String, TrackingService> = mutableMapOf()

    /**
     * Creates or retrieves a SyncService for the given appId and URL.
     *
     * @param appId The application identifier
     * @param url The base URL for the sync service
     * @return A cached SyncService instance
     * @throws IllegalArgumentException if appId or url is empty
     */
    fun getOrCreateSyncService(appId: String, url: String): SyncService {
        if (appId.isEmpty() || url.isEmpty()) {
            throw IllegalArgumentException(
                "AppId and url cannot be empty, please check the validity of these parameters",
            )
        }
        // The cache is keyed by appId only. A later call with the same appId but a different url
        // returns the first instance, built with the first url.
        return syncServices[appId] ?: SyncServiceImplV2(appId, url).also {
            syncServices[appId] = it
        }
    }

    /**
     * Creates or retrieves a TargetingService for the given appId and URL.
     *
     * @param appId The application identifier
     * @param url The base URL for the targeting service
     * @return A cached TargetingService instance
     * @throws IllegalArgumentException if appId or url is empty
     */
    fun getOrCreateTargetingService(appId: String, url: String): TargetingService {
        if (appId.isEmpty() || url.isEmpty()) {
            throw IllegalArgumentException(
                "Url and appId cannot be empty, please check the validity of these parameters",
            )
        }
        // This uses the same keying as the sync cache, so url is ignored once an appId is cached.
        return targetingServices[appId]
            ?: TargetingServiceImpl(appId, url).also {
                targetingServices[appId] = it
            }
    }

    /**
     * Creates or retrieves a TrackingService for the given URL and token.
     *
     * @param url The base URL for the tracking service (will be normalized to end with "/")
     * @param token The authentication token for the tracking service
     * @return A cached TrackingService instance
     * @throws IllegalArgumentException if url or token is null or empty
     */
    fun getOrCreateTrackingService(url: String?, token: String?): TrackingService {
        if (url.isNullOrEmpty() || token.isNullOrEmpty()) {
            throw IllegalArgumentException(
                "Url and token cannot be empty, please check the validity of these parameters",
            )
        }
        // lets account for different url values
        val normalizedUrl = if (!url.endsWith("/")) {
            "$url/"
        } else {
            url
        }

        // The cache is keyed by url only. The token from the first call for a url is kept, and
        // later tokens for that url are ignored.
        return trackingServices[normalizedUrl]
            ?: TrackingServiceImpl(normalizedUrl, token).also {
                trackingServices[normalizedUrl] = it
            }
    }
}
