/*
 * Audio track whose fields are set directly. Its getters turn a null name or URL into empty text.
 */
package tv.sync.syncdisplay.service.sync.audiotracks.v2

import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack

class AudiotrackImplV2 : Audiotrack {

    var profiling: Boolean = false
    /**
     * Stays -1 until assigned.
     */
    var id: Int = -1
    var name: String? = ""
    /**
     * Holds both the sprite binary version and the campaign version, each -1 until set.
     */
    var version: AudiotrackVersion = AudiotrackVersion()
    var url: String? = ""
    var campaigns = arrayOf<Int>()
    override val audiotrackId: Int get() {
        return id
    }

    override val audiotrackName: String get() {
        return name ?: ""
    }

    override val campaignsVersions: Int get() {
        return version.campaigns
    }

    override val campaignIdsAssociated: Array<Int> get() {
        return campaigns
    }

    override val isProfilingEnabled: Boolean get() {
        return profiling
    }

    override val ssbinUrl: String get() {
        return url ?: ""
    }

    override val ssbinVersion: Int get() {
        return version.bin
    }
}
