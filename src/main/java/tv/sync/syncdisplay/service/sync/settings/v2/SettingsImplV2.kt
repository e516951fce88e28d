/*
 * Holds one version-2 settings snapshot as six mutable groups, each starting from its own
 * defaults, and answers the Settings queries from them. Each getter reads the current group object
 * on every call, so replacing a whole group takes effect on the next query. Nullable text values
 * come back as empty strings.
 */
package tv.sync.syncdisplay.service.sync.settings.v2

import tv.sync.syncdisplay.service.sync.settings.Settings
import tv.sync.syncdisplay.service.sync.settings.v2.acr.AcrSettings
import tv.sync.syncdisplay.service.sync.settings.v2.capping.CappingSettings
import tv.sync.syncdisplay.service.sync.settings.v2.mic.MicSettings
import tv.sync.syncdisplay.service.sync.settings.v2.sdk.SdkSettings
import tv.sync.syncdisplay.service.sync.settings.v2.tracking.TrackingSettings
import tv.sync.syncdisplay.service.sync.settings.v2.version.VersionSettings

class SettingsImplV2(): Settings {
    /**
     * Groups are vars so a loader can swap in a whole group, and the defaults let getters answer
     * before anything is loaded.
     */
    var acr: AcrSettings = AcrSettings()

    var capping: CappingSettings = CappingSettings()

    var mic: MicSettings = MicSettings()

    var tracking: TrackingSettings = TrackingSettings()

    var sdk: SdkSettings = SdkSettings()

    var version: VersionSettings = VersionSettings()

    override fun sdkEnabled(): Boolean
        = sdk.enabled
    override fun sdkAnonymous(): Boolean
        = sdk.anonymous
    /**
     * Passes the Long through unchanged; with SdkSettings defaults this is 180.
     */
    override fun sdkUpdateInterval(): Long
        = sdk.interval
    override fun sdkLogsEnabled(): Boolean
        = sdk.logs

    override fun sdkDelayFirstPrint(): Int
        = sdk.delayFirstPrint

    override fun sdkVendorId(): Int
        = sdk.vendorId

    override fun sdkAutoDownloadPackages(): Boolean
        = sdk.autoDownloadPackages

    /**
     * The GDPR flag sits in the sdk group, and its SdkSettings default is true.
     */
    override fun gdprEnabled(): Boolean
        = sdk.gdpr

    // Mic
    override fun micConsentUrl(): String
        = mic.url.orEmpty()

    override fun micNbLaunchesBeforeStart(): Int
        = mic.nbLaunches

    // ACR
    override fun acrLocalThreshold(): Float
        = acr.local.threshold

    override fun acrRemoteEnabled(): Boolean
        = acr.remote.enabled

    override fun acrRemoteThreshold(): Float
        = acr.remote.threshold

    override fun acrRemoteInterval(): Int
        = acr.remote.interval

    /**
     * Duration is read from the hash value of the remote size group, while the next getter reads
     * its buffer value.
     */
    override fun acrRemoteDuration(): Int
        = acr.remote.size.hash

    override fun acrRemoteBufferSize(): Int
        = acr.remote.size.buffer

    /**
     * A null remote URL becomes "", so callers never receive null.
     */
    override fun acrRemoteUrl(): String
        = acr.remote.url.orEmpty()

    // Capping
    override fun cappingQueueExpiration(): Int
        = capping.queue.expiration

    override fun cappingQueueInterval(): Int
        = capping.queue.interval

    override fun cappingPrintDelta(): Int
        = capping.delta

    /**
     * With CappingPeriodicity defaults, both this value and the next are 0.
     */
    override fun cappingPrintPeriodicity(): Int
        = capping.periodicity.prints

    override fun cappingPrintInterval(): Int
        = capping.periodicity.interval

    // Tracking
    override fun trackingToken(): String
        = tracking.token.orEmpty()

    /**
     * Like the token above, a null tracking URL is returned as "".
     */
    override fun trackingUrl(): String
        = tracking.url.orEmpty()

    override fun versionAudiotracks(): Long
        = version.audiotracks

    override fun versionCampaigns(): Long
        = version.campaigns
}
