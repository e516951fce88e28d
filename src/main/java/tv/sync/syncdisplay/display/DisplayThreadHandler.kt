/*
 * Runs display requests on the given Looper's thread. A message whose what is DISPLAY_DATA carries
 * the campaign ids, a trigger string and a metadata Bundle. The ids are resolved against the
 * accessor's campaign list, and the resulting campaigns go to the display handler together with
 * the trigger and the metadata converted to a map.
 */
package tv.sync.syncdisplay.display

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.service.sync.campaigns.CampaignHelper

internal class DisplayThreadHandler(context: Context, accessor: DataAccessor?, displayHandler: AbstractDisplayHandler?, looper: Looper) : Handler(looper) {

    private val displayHandler = displayHandler
    private val accessor = accessor
    private val context = WeakReference(context)

    companion object {
        const val DISPLAY_DATA: Int = 200
        const val CAMPAIGN_IDS_KEY = "CAMPAIGN_IDS_KEY"
        const val META_DATAS: String = "META_DATAS"
        const val TRIGGER_KEY: String = "TRIGGER_KEY"
    }

    override fun handleMessage(msg: Message) {

        // Other message codes are ignored.
        if (msg.what == DISPLAY_DATA) {
            val data = msg.data
            val triggerKey = data.getString(TRIGGER_KEY)
            val bundle = data.getBundle(META_DATAS)
            // If there is no id array, nothing is displayed.
            data.getIntArray(CAMPAIGN_IDS_KEY)?.toTypedArray()?.let { ids ->
                // Campaigns are displayed in ascending priority order
                val campaigns = CampaignHelper.getCampaignsByIds(ids, accessor?.campaigns?.campaigns).sortedBy { c -> c.campaignPriority }
                displayHandler?.display(campaigns, triggerKey, DisplayHelper.bundleToMap(bundle))
            }
        }
    }

}
