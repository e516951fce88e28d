/*
 * Contract for one link in a chain of sync data stores: each accessor stores and serves settings,
 * campaigns, audiotracks, per-campaign definitions and per-audiotrack sprite sheets, and may hand
 * work to a next accessor set through setNextAccessor. The invalidate methods drop cached copies,
 * and destroy, inherited from SyncCleanable, releases the accessor.
 */
package tv.sync.syncdisplay.accessor

import tv.sync.syncdisplay.SyncCleanable
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotracks
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns
import tv.sync.syncdisplay.service.sync.definitions.Definitions
import tv.sync.syncdisplay.service.sync.settings.Settings

interface DataAccessor : SyncCleanable {
    fun setNextAccessor(accessor: DataAccessor?)

    fun putSettings(settings: Settings?)

    fun putCampaigns(campaigns: Campaigns?)

    fun putAudiotracks(audiotracks: Audiotracks?)

    fun putDefinitions(
        campaignId: Int?,
        definitions: Definitions?,
    )

    /**
     * Packages can be stored, but the interface has no way to read them back.
     */
    fun putPackage(
        campaignId: Int?,
        packageData: ByteArray?,
    )

    fun putSpriteSheet(
        audiotrackId: Int?,
        spriteSheetData: ByteArray?,
    )

    val settings: Settings?

    val audiotracks: Audiotracks?

    val campaigns: Campaigns?

    fun getDefinitions(campaignId: Int?): Definitions?

    fun getSpriteSheetData(audiotrackId: Int?): ByteArray?

    fun invalidateSettings()

    fun invalidateCampaigns()

    fun invalidateAudiotracks()
}
