/*
 * Declares a suspending ad call that takes a listener and returns the response as a string.
 */
package ad.request

import config.RemoteConfig
import mediation.MediationCallback

interface AdCallManager {
    suspend fun performAdCall(adRequestInfo: AdRequestInfo, remoteConfig: RemoteConfig, listener: MediationCallback): String
}
