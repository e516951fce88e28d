package com.zalnelia.bluestack.internal.config

import com.zalnelia.bluestack.config.AdapterInitConfig
import com.zalnelia.bluestack.util.SDKUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The configuration object that's retrieved from dispatcher
 */
@Serializable
data class DispatcherConfig(
    @SerialName("appid")
    val appId: Int = 0,
    @SerialName("gdpr")
    val gdpr: Int = 0,
    @SerialName("gdpr_uid")
    val gdprUid: Int = 0,
    @SerialName("debug")
    val debug: Int = 0,
    @SerialName("name")
    val name: String = "",
    @SerialName("schain")
    val schain: String? = null,
    @SerialName("inall")
    val inAll: Int = 0,
    @SerialName("title")
    val appName: String = "",
    @SerialName("icon")
    val appIcon: String = "",
    @SerialName("cont_loc_appopen")
    val appOpenActionText: String = "continue to app",
    @SerialName("adv_loc")
    val advTag: String = "Advertisement",
    @SerialName("placements")
    val placements: MutableList<Placement2>,
    @SerialName("init")
    val adapterInitConfigs: List<AdapterInitConfig> = emptyList(),
    var expires: String = "",
    @SerialName("data")
    val trackingAdapters: List<TrackingAdapterConfig> = emptyList(),
) {

    // returns true if sdk is in debug mode
    val isDebug: Boolean
        get() = debug == 1

    // check if expires field in current config is expired or not
    fun isExpired(): Boolean {
        // if expires not defined return true
        if (expires.isEmpty()) return true

        val expiresDate = SDKUtils.getDate(expires)

        // Strictly after, so at the exact expiry instant the config still counts as valid.
        return SDKUtils.getCurrentDate().after(expiresDate)
    }

    // returns true if we should pre-cache all placement
    val isInAll: Boolean
        get() = inAll == 1

    /**
     * Returns Ad Server in provided Placement
     *
     * @param placementId   ad placement ID
     * @param priority      ad server priority
     *
     * @return AdServer instance in provided Placement ID with provided priority, or null
     */
    fun findAdServer(placementId: String, priority: Int): AdServer? {
        // Null when the placement is missing or no server has that priority; with duplicate
        // priorities the first wins.
        return findPlacement(placementId)?.adServers?.find { it.priority == priority }
    }

    // find placement in config with provided placementId and returns it
    fun findPlacement(placementId: String): Placement2? {
        // If ids repeat, the first match wins. placements has no default, so JSON without it fails
        // to decode.
        return placements.find { it.id == placementId }
    }

    fun getAdMobAdapterNames(): List<String> {
        // Every returned element is "adMob"; the list size equals the number of matching entries,
        // and it is empty if there are none.
        val adMobAdapterNames = adapterInitConfigs.filter { it.name == "adMob" }
        return adMobAdapterNames.map { it.name }
    }
}
