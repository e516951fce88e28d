/*
 * Holds the old format's "al" campaign array as a Campaign list, and once destroy clears and drops
 * it, campaigns returns null.
 */
package tv.sync.syncdisplay.service.sync.campaigns

import com.google.gson.annotations.SerializedName

@Suppress("unused")
@Deprecated("Old format json use with remote service json v1.0")
class CampaignsImpl : Campaigns {
    @SerializedName("al")
    var list: MutableList<CampaignImpl>? = mutableListOf()

    override val campaigns: List<Campaign>? get() {
        return this.list as List<Campaign>?
    }

    override fun destroy() {
        list?.clear()
        list = null
    }
}
