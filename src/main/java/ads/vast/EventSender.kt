/*
 * Declares a suspending call that takes ad responses and a mediation callback and returns ad
 * responses.
 */
package ads.vast

import ad.response.AdResponse
import mediation.MediationCallback

interface EventSender {
    suspend fun trackEvents(
            responseList: List<AdResponse>,
            mediationCallback: MediationCallback
    ): List<AdResponse>
}
