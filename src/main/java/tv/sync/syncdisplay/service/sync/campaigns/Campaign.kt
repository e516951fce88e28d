package tv.sync.syncdisplay.service.sync.campaigns

/**
 * Campaign data used by CampaignHelper: lookups match on getCampaignId and surfacing filters on
 * isSurfaced.
 */
interface Campaign {
    fun getCampaignId(): Int
    fun getCampaignName(): String?
    fun getCampaignVersion(): Long
    fun getPackageVersion(): Long
    fun isSurfaced(): Boolean
    fun objectiveReached(): Boolean
    fun getSurfaceType(): String?
    fun getPushAudioTrack(): Int
    fun getMaxPrints(): Int
    fun getDeltaPrint(): Int
    fun getMaxPrintsPerInterval(): Int
    fun getPrintInterval(): Int
    fun getCampaignPriority(): Int
    fun getCampaignUrl(): String?
    fun getStream(): Int
}
