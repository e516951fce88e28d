package ad.parser

import ad.response.AdsResponse
import mediation.MediationCallback

/**
 * Turns an ad server answer into its ads.
 */
interface ConfigResponse {
    fun parse(rawAdResponse: String, remoteLoggerManager: MediationCallback, isDsaEnabled: Boolean): AdsResponse
}
