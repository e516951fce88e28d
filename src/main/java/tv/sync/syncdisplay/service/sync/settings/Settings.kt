package tv.sync.syncdisplay.service.sync.settings

/**
 * Json objects delivered by backend. Define a set of general cappings and other rules
 *
 */
interface Settings {

    /**
     * SDK enable status
     *
     * @return isEnabled
     */
    fun sdkEnabled(): Boolean

    /**
     * Is SDK anonymous
     *
     * @return SdkAnonymous
     */
    fun sdkAnonymous(): Boolean

    /**
     * update interval sec in foreground
     */
    fun sdkUpdateInterval(): Long

    /**
     * SDK logs enabled status
     *
     * @return isEnabled
     */
    fun sdkLogsEnabled(): Boolean

    /**
     * Delay before display
     *
     * @return DelayFirstPrint
     */
    fun sdkDelayFirstPrint(): Int

    /**
     * GDPR consent
     *
     * @return isGDPRdisplayed
     */
    fun gdprEnabled(): Boolean

    /**
     * URL of GDPR consent web page
     *
     * @return URL
     */
    fun micConsentUrl(): String

    /**
     * Limit before GDPR microphone display
     *
     * @return limit
     */
    fun micNbLaunchesBeforeStart(): Int

    /**
     * Local ACR threshold for correlation
     *
     * @return ACRThreshold
     */
    fun acrLocalThreshold(): Float

    /**
     * Is continuous remote ACR enabled
     *
     * @return isEnabled
     */
    fun acrRemoteEnabled(): Boolean

    /**
     * Remote ACR threshold for correlation
     *
     * @return ACRcorrelation
     */
    fun acrRemoteThreshold(): Float

    /**
     * Remote ACR hashes interval / frequency
     *
     * @return frequency
     */
    fun acrRemoteInterval(): Int

    /**
     * Remote ACR hashes duration  / duration
     *
     * @return duration
     */
    fun acrRemoteDuration(): Int

    /**
     * Remote ACR hashes capacity / capacity
     *
     * @return capacity
     */
    fun acrRemoteBufferSize(): Int

    /**
     * ACR API base URL
     *
     * @return URL
     */
    fun acrRemoteUrl(): String

    /**
     * Delay expiration time
     *
     * @return waitingPrintsExpiration
     */
    fun cappingQueueExpiration(): Int

    /**
     * Capping Queue Delay
     *
     * @return delay
     */
    fun cappingQueueInterval(): Int

    /**
     * Periodicity Time
     *
     * @return periodicity
     */
    fun cappingPrintDelta(): Int

    /**
     * Periodicity Max Surface
     *
     * @return maximum surface
     */
    fun cappingPrintPeriodicity(): Int

    /**
     *  Capping Interval Surface
     *
     * @return InterfaceSurface+Time
     */
    fun cappingPrintInterval(): Int

    /**
     * ACR token
     *
     * @return token
     */
    fun trackingToken(): String

    /**
     * ACR URL
     *
     * @return URL
     */
    fun trackingUrl(): String

    /**
     * Audiotracks library version
     *
     * @return audiotracksVersion
     */
    fun versionAudiotracks(): Long

    /**
     * Campaigns library version
     *
     * @return campaignVersion
     */
    fun versionCampaigns(): Long

    /**
     * Sdk update campaign automatically settings
     *
     * @return campaignsUpdate
     */
    fun sdkAutoDownloadPackages(): Boolean

    /**
     * vendorId the platform for campaign.
     *
     * @return vendor id of this platform
     */
    fun sdkVendorId(): Int
}
