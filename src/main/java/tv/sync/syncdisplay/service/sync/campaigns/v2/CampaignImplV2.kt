/*
 * Presents a v2 campaign record, built from nested mutable holders, through the Campaign interface
 * by forwarding each overridden member to a holder field. Absent strings read as "" and absent
 * surface ints as -1, so Campaign callers never see null from these members. A fresh instance
 * reports id -1, empty strings, false flags, and zero for versions, priority and caps.
 */
package tv.sync.syncdisplay.service.sync.campaigns.v2

import tv.sync.syncdisplay.service.sync.campaigns.Campaign

class CampaignImplV2 : Campaign {

    var priority: Int = 0

    override val campaignId: Int
        get() = id

    override val campaignName: String
        get() = name ?: ""


    override val campaignVersion: Long
        get() = version.campaign

    override val packageVersion: Long
        get() = version.packages

    override val isSurfaced: Boolean
        get() = state.surfaced

    /**
     * Returns the stored capped flag as is; nothing here compares prints against maxPrints.
     */
    override fun objectiveReached(): Boolean = state.capped

    override val surfaceType: String
        get() = surface.type ?: ""

    /**
     * A null audiotrack reads as -1, the same value as the default.
     */
    override val pushAudioTrack: Int
        get() = surface.audiotrack ?: -1

    override val maxPrints: Int
        get() = capping.prints.ceiling

    override val deltaPrint: Int
        get() = capping.delta

    override val maxPrintsPerInterval: Int
        get() = capping.periodicity.prints

    override val printInterval: Int
        get() = capping.periodicity.interval

    override val campaignPriority: Int
        get() = priority

    override val campaignUrl: String
        get() = url ?: ""

    override val stream: Int
        get() = surface.stream ?: -1

    var id: Int = -1

    var name: String? = ""

    var url: String? = ""

    var version: CampaignVersion = CampaignVersion()

    var state: CampaignState = CampaignState()

    var surface: CampaignSurface = CampaignSurface()

    var capping: CampaignCapping = CampaignCapping()
}
