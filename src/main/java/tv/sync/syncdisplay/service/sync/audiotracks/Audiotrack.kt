package tv.sync.syncdisplay.service.sync.audiotracks

/**
 * Common view over the v1 JSON format (AudiotrackImpl) and the v2 format (AudiotrackImplV2).
 */
interface Audiotrack {

    fun getAudiotrackId(): Int
    fun getAudiotrackName(): String
    fun getSsbinVersion(): Int

    /**
     * The v1 format always returns -1 here, which is also the v2 default.
     */
    fun getCampaignsVersions(): Int

    fun getCampaignIdsAssociated(): Array<Int>

    fun getSsbinUrl(): String
    fun isProfilingEnabled(): Boolean


}
