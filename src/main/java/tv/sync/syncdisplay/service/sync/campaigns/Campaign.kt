/*
 * Declares the read-only view of one campaign that the helper functions query by id and surfaced
 * flag, with print limits, priority and versions.
 */
package tv.sync.syncdisplay.service.sync.campaigns

interface Campaign {
    val campaignId: Int
    val campaignName: String?
    val campaignVersion: Long
    val packageVersion: Long
    val isSurfaced: Boolean
    fun objectiveReached(): Boolean
    val surfaceType: String
    val pushAudioTrack: Int
    val maxPrints: Int
    val deltaPrint: Int
    val maxPrintsPerInterval: Int
    val printInterval: Int
    val campaignPriority: Int
    val campaignUrl: String?
    val stream: Int
}
