/*
 * Tests raw push-type strings for an exact, case-sensitive match.
 */
package tv.sync.syncdisplay.service.sync.campaigns

enum class CampaignPushType(private val type: String) {
    TVA("tva");

    fun isEqual(pushType: String): Boolean {
        return this.type == pushType
    }
}
