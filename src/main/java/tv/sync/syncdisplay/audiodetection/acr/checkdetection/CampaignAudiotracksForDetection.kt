/*
 * Each call reads the stored campaigns, keeps those CampaignHelper judges active against the
 * device's sync file, and returns the audiotracks linked to any of them.
 */
package tv.sync.syncdisplay.audiodetection.acr.checkdetection

import android.content.Context
import java.lang.ref.WeakReference
import tv.sync.syncdisplay.Utils
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack
import tv.sync.syncdisplay.service.sync.campaigns.CampaignHelper

/**
 * The audiotracks tied to a campaign whose package is on the device, so that a detection can be
 * displayed.
 */
class CampaignAudiotracksForDetection(context: Context, private var accessor: DataAccessor?) : AudiotracksForDetection {
    /**
     * Held weakly so this object does not keep the context alive; once it is cleared, getSyncFile
     * receives null.
     */
    private val context = WeakReference(context)

    override val audiotracks: List<Audiotrack>?
        get() {
            val syncFile = Utils.getSyncFile(context.get())
            val activeIds = accessor?.campaigns?.campaigns
                ?.filter { CampaignHelper.isActive(it, syncFile) }
                ?.map { it.campaignId } ?: return null
            return accessor?.audiotracks?.audiotracks?.filter { track ->
                track.campaignIdsAssociated.any { it in activeIds }
            }
        }

    override fun destroy() {
        accessor = null
    }
}
