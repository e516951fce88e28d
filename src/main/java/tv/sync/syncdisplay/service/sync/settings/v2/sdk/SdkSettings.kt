package tv.sync.syncdisplay.service.sync.settings.v2.sdk

/**
 * SDK Settings
 *
 * @property anonymous Whether the SDK runs anonymously
 * @property enabled Whether the SDK is enabled
 * @property interval Update interval
 * @property logs Whether logs are enabled
 * @property delayFirstPrint Delay before the first print
 * @property gdpr Whether GDPR is enabled
 * @property vendorId Vendor id
 * @property autoDownloadPackages Whether packages are downloaded automatically
 */
class SdkSettings(var anonymous: Boolean = false, var enabled: Boolean = true, var interval: Long = 180L, var logs: Boolean = false, var delayFirstPrint: Int = 0, var gdpr: Boolean = true, var vendorId: Int = 198, var autoDownloadPackages: Boolean = false) {
}
