/*
 * V2 track list whose destroy() empties the list and drops the reference.
 */
package tv.sync.syncdisplay.service.sync.audiotracks.v2

import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotracks

class AudiotracksImplV2 : Audiotracks{

    var tracks : MutableList<AudiotrackImplV2>? = ArrayList<AudiotrackImplV2>()

    override val audiotracks: List<Audiotrack>? get() {
        return tracks
    }

    /**
     * Afterwards audiotracks returns null, and anyone still holding the old list sees it empty.
     */
    override fun destroy() {
        if(tracks != null){
            tracks!!.clear()
        }
        tracks = null
    }
}
