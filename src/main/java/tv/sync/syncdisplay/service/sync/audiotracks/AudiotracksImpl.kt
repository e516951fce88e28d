package tv.sync.syncdisplay.service.sync.audiotracks

import com.google.gson.annotations.SerializedName

/**
 * @deprecated Old format json use with remote service json v1.0
 */
@Deprecated("Old format json use with remote service json v1.0")
class AudiotracksImpl : Audiotracks {

    @SerializedName("t")
    var tracks : List<AudiotrackImpl>? = ArrayList<AudiotrackImpl>()

    override val audiotracks: List<Audiotrack>? get() {
        return tracks
    }

    /**
     * Nothing is released, so the tracks stay readable after cleanup.
     */
    override fun destroy() {

    }
}
