/*
 * Maps the short-keyed settings JSON of format v1.0 onto the Settings interface through Gson. Each
 * SerializedName key fills one mutable property, and because the class has a no-argument
 * constructor, keys absent from the JSON leave the initial values shown here in place. Every
 * interface getter reads one of these properties, except two that return fixed values. Values are
 * returned as stored, with no range checks.
 */
package tv.sync.syncdisplay.service.sync.settings

import com.google.gson.annotations.SerializedName

/**
 * @suppress
 * Old Model used for GSON deserialization of json v1.0
 *
 * Do not use it if not necessary
 */
@Deprecated("Old format json use with remote service json v1.0")
class SettingsImpl : Settings {

    /**
     *  logs enabled
     */
    @SerializedName("le")
    var logEnable: Boolean = false

    /**
     * analytics anonymous
     */
    @SerializedName("anon")
    var anonymous: Boolean = false

    /**
     * update interval sec in foreground
     */
    @SerializedName("uisfg")
    var updateIntervalSecInForeground: Int = 180

    /**
     * current audiotracks version
     */
    @SerializedName("atv")
    var audiotracksVersion: String = ""

    /**
     * current campaigns version
     */
    @SerializedName("cv")
    var campaignsVersion: String = ""

    /**
     * delay before display
     */
    @SerializedName("dbp")
    var delayBeforeDisplay: Int = 0

    /**
     * local ACR threshold
     */
    @SerializedName("thd")
    var threshold: Float = 0.775f

    /**
     * ACR API URL
     */
    @SerializedName("asu")
    var acrApiUrl: String = ""

    /**
     * tracking URL
     */
    @SerializedName("uslu")
    var uServiceLambdaUrl: String = ""

    /**
     * tracking token
     */
    @SerializedName("ust")
    var uServiceToken: String = ""

    /**
     * continuous ACR buffer size
     */
    @SerializedName("cabs")
    var continuousAcrBufferSize: Int = 60

    /**
     * continuous ACR hash duration
     */
    @SerializedName("cahd")
    var continuousAcrHashDuration: Int = 30

    /**
     * continuous ACR hash interval
     */
    @SerializedName("cahi")
    var continuousAcrHashInterval: Int = 10

    /**
     * continuous ACR correlation threshold
     */
    @SerializedName("cac")
    var continuousAcrCorrelation: Float = 0.5f

    /**
     * continuousAcrAndroid
     */
    @SerializedName("caand")
    var continuousAcrAndroid: Boolean = false

    /**
     * GDPR consent URL
     */
    @SerializedName("mu")
    var gdprUrl: String = ""

    /**
     * launches before microphone recording
     */
    @SerializedName("lbmr")
    var limitBeforeMicRecording: Int = 0

    /**
     * waiting prints expiration
     */
    @SerializedName("wpe")
    var waitingPrintsExpiration: Int = 300

    /**
     * waiting prints interval
     */
    @SerializedName("wpi")
    var waitingPrintsInterval: Int = 30

    /**
     * capping delta
     */
    @SerializedName("acmdifs")
    var cappingDelta: Int = 0

    /**
     * capping max surface
     */
    @SerializedName("acmspi")
    var cappingMaxSurface: Int = 0

    /**
     * capping interval
     */
    @SerializedName("acis")
    var cappingInterval: Int = 0

    /**
     * GDPR enabled
     */
    @SerializedName("gdpr")
    var gdpr: Boolean = true

    /**
     * SDK enabled
     */
    @SerializedName("andd")
    var sdkEnable: Boolean = true

    /**
     * Reads the "andd" key, which defaults to true, so an absent key leaves the SDK enabled.
     */
    override fun sdkEnabled(): Boolean {
        return sdkEnable
    }

    override fun sdkAnonymous(): Boolean {
        return anonymous
    }

    /**
     * Widens the Int read from "uisfg" to Long; with no such key the result is 180.
     */
    override fun sdkUpdateInterval(): Long {
        return updateIntervalSecInForeground.toLong()
    }

    override fun sdkLogsEnabled(): Boolean {
        return logEnable
    }

    override fun sdkDelayFirstPrint(): Int {
        return delayBeforeDisplay
    }

    override fun gdprEnabled(): Boolean {
        return gdpr
    }

    override fun micConsentUrl(): String {
        return gdprUrl
    }

    override fun micNbLaunchesBeforeStart(): Int {
        return limitBeforeMicRecording
    }

    /**
     * Comes from "thd"; without that key the threshold stays 0.775.
     */
    override fun acrLocalThreshold(): Float {
        return threshold
    }

    /**
     * Remote ACR follows the "caand" flag, which defaults to false, so it stays off unless the
     * JSON turns it on.
     */
    override fun acrRemoteEnabled(): Boolean {
        return continuousAcrAndroid
    }

    override fun acrRemoteThreshold(): Float {
        return continuousAcrCorrelation
    }

    override fun acrRemoteInterval(): Int {
        return continuousAcrHashInterval
    }

    override fun acrRemoteDuration(): Int {
        return continuousAcrHashDuration
    }

    override fun acrRemoteBufferSize(): Int {
        return continuousAcrBufferSize
    }

    override fun acrRemoteUrl(): String {
        return acrApiUrl
    }

    /**
     * With neither "wpe" nor "wpi" set, expiration is 300 and interval is 30, so the queue expires
     * after ten of its intervals.
     */
    override fun cappingQueueExpiration(): Int {
        return waitingPrintsExpiration
    }

    override fun cappingQueueInterval(): Int {
        return waitingPrintsInterval
    }

    override fun cappingPrintDelta(): Int {
        return cappingDelta
    }

    /**
     * Periodicity is read from the "acmspi" max-surface value, while "acmdifs" feeds
     * cappingPrintDelta instead.
     */
    override fun cappingPrintPeriodicity(): Int {
        return cappingMaxSurface
    }

    override fun cappingPrintInterval(): Int {
        return cappingInterval
    }

    override fun trackingToken(): String {
        return uServiceToken
    }

    override fun trackingUrl(): String {
        return uServiceLambdaUrl
    }

    /**
     * The "atv" string is parsed with String.toLong, which throws NumberFormatException unless it
     * holds only an optional sign and decimal digits within Long range; for example "42" gives 42,
     * so callers need a numeric "atv" in the JSON.
     */
    override fun versionAudiotracks(): Long {
        return audiotracksVersion.toLong()
    }

    /**
     * Same parsing rule as versionAudiotracks, applied to the "cv" string.
     */
    override fun versionCampaigns(): Long {
        return campaignsVersion.toLong()
    }

    /**
     * Fixed at true; no JSON key can change it.
     */
    override fun sdkAutoDownloadPackages(): Boolean {
        return true
    }

    /**
     * Constant, not read from JSON, so every instance reports the same vendor id.
     */
    override fun sdkVendorId(): Int {
        return 198
    }
}
