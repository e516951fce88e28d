/*
 * Exposes a mutable list of v2 campaigns through the Campaigns interface; after destroy, campaigns
 * returns null.
 */
package tv.sync.syncdisplay.service.sync.campaigns.v2

import tv.sync.syncdisplay.service.sync.campaigns.Campaign
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns

class CampaignsImplV2 : Campaigns {

    var actives: MutableList<CampaignImplV2>? = ArrayList()

    override val campaigns: List<Campaign>? get() = actives

    override fun destroy() {
        // The getter hands out this same list, so clearing it first also empties it for anyone
        // still holding it.
        actives?.clear()
        actives = null
    }
}
