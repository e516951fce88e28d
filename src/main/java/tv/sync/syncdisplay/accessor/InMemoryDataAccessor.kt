/*
 * Caches settings, campaigns, audiotracks and per-campaign definitions in memory in front of the
 * next accessor. Writes go through: a non-null value is stored here and then passed on. Reads
 * return the cached value when present, and otherwise ask next and keep what comes back. Package
 * and sprite-sheet bytes are never held here and go straight to next. The invalidate methods empty
 * the matching cache so the next read goes back to next.
 */
package tv.sync.syncdisplay.accessor

import tv.sync.syncdisplay.service.sync.audiotracks.Audiotracks
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns
import tv.sync.syncdisplay.service.sync.definitions.Definitions
import tv.sync.syncdisplay.service.sync.settings.Settings

class InMemoryDataAccessor : AbstractDataAccessor() {
    private var cachedSettings: Settings? = null
    private var cachedCampaigns: Campaigns? = null
    private var cachedAudiotracks: Audiotracks? = null
    /**
     * Map values may be null, recording a lookup that next could not answer, and such entries
     * count as misses.
     */
    private var definitions: MutableMap<Int, Definitions?>? = HashMap()

    override fun putSettings(settings: Settings?) {
        if (settings != null) {
            cachedSettings = settings
            next?.putSettings(settings)
        }
    }

    override fun putCampaigns(campaigns: Campaigns?) {
        if (campaigns != null) {
            cachedCampaigns = campaigns
            next?.putCampaigns(campaigns)
        }
    }

    override fun putAudiotracks(audiotracks: Audiotracks?) {
        if (audiotracks != null) {
            cachedAudiotracks = audiotracks
            next?.putAudiotracks(audiotracks)
        }
    }

    override fun putDefinitions(
        campaignId: Int?,
        definitions: Definitions?,
    ) {
        // A null id or null definitions are ignored entirely: nothing is cached or forwarded.
        if (campaignId != null && definitions != null) {
            this.definitions?.put(campaignId, definitions)
            next?.putDefinitions(campaignId, definitions)
        }
    }

    override fun putPackage(
        campaignId: Int?,
        packageData: ByteArray?,
    ) {
        // Arguments are forwarded unchecked, so the receiver decides how to treat nulls.
        next?.putPackage(campaignId, packageData)
    }

    override fun putSpriteSheet(
        audiotrackId: Int?,
        spriteSheetData: ByteArray?,
    ) {
        next?.putSpriteSheet(audiotrackId, spriteSheetData)
    }

    /**
     * A null cache counts as a miss, so while next returns null every call asks next again.
     */
    override val settings: Settings? get() {
        if (cachedSettings != null) {
            return cachedSettings
        }
        val settings = next?.settings
        cachedSettings = settings
        return settings
    }

    override val audiotracks: Audiotracks? get() {
        if (cachedAudiotracks != null) {
            return cachedAudiotracks
        }
        val audiotracks = next?.audiotracks
        cachedAudiotracks = audiotracks
        return audiotracks
    }

    override val campaigns: Campaigns? get() {
        if (cachedCampaigns != null) {
            return cachedCampaigns
        }
        val campaigns = next?.campaigns
        cachedCampaigns = campaigns
        return campaigns
    }

    override fun getDefinitions(campaignId: Int?): Definitions? {
        if (campaignId == null) {
            return null
        }
        // A key with a null value falls through to next, so if campaign 7 is missing on the first
        // read it is looked up again on the second.
        if (definitions != null && definitions!!.containsKey(campaignId)) {
            val definitions1 = definitions!![campaignId]
            if (definitions1 != null) {
                return definitions1
            }
        }
        val def = next?.getDefinitions(campaignId)
        definitions?.put(campaignId, def)
        return def
    }

    override fun getSpriteSheetData(audiotrackId: Int?): ByteArray? = next?.getSpriteSheetData(audiotrackId)

    override fun invalidateSettings() {
        cachedSettings = null
    }

    /**
     * Definitions are cleared along with campaigns because they are keyed by campaign id.
     */
    override fun invalidateCampaigns() {
        cachedCampaigns = null
        definitions?.clear()
    }

    override fun invalidateAudiotracks() {
        cachedAudiotracks = null
    }

    /**
     * Empties all caches, then unlinks next in the base class; next itself is not destroyed here.
     */
    override fun destroy() {
        cachedSettings = null
        cachedCampaigns = null
        cachedAudiotracks = null
        definitions?.clear()
        super.destroy()
    }
}
