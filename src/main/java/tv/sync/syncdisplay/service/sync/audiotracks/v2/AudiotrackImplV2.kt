package tv.sync.syncdisplay.service.sync.audiotracks.v2

import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack

class AudiotrackImplV2 : Audiotrack {

    var profiling: Boolean = false
    /**
     * -1 until set, which getAudiotrack never matches.
     */
    var id: Int = -1
    /**
     * name and url may be null. Their getters return an empty string instead.
     */
    var name: String? = ""
    var version: AudiotrackVersion = AudiotrackVersion()
    var url: String? = ""
    var campaigns = arrayOf<Int>()
    override fun getAudiotrackId(): Int {
        return id
    }

    override fun getAudiotrackName(): String {
        return name ?: ""
    }

    override fun getCampaignsVersions(): Int {
        return version.campaigns
    }

    override fun getCampaignIdsAssociated(): Array<Int> {
        return campaigns
    }

    override fun isProfilingEnabled(): Boolean {
        return profiling
    }

    override fun getSsbinUrl(): String {
        return url ?: ""
    }

    override fun getSsbinVersion(): Int {
        return version.bin
    }
}
