/*
 * Contract for filtering an audiotrack's campaign ids, with the result delivered through a
 * callback and with cleanup.
 */
package tv.sync.syncdisplay.service.targeting

import tv.sync.syncdisplay.SyncCleanable
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.targeting.command.TargetingResponse

interface TargetingService : SyncCleanable {
    fun getCampaignsFiltered(
        audiotrackId: Int?,
        campaigns: Array<Int>?,
        callback: ServiceCallback<TargetingResponse>?
    )
}
