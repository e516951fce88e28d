/*
 * Offers every audiotrack in the stored content, reading the accessor on each call; after destroy
 * it returns null.
 */
package tv.sync.syncdisplay.audiodetection.acr.checkdetection

import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotrack

/**
 * Every audiotrack the content lists.
 */
class BaseAudiotracksForDetection(private var accessor: DataAccessor?) : AudiotracksForDetection {
    override val audiotracks: List<Audiotrack>?
        get() = accessor?.audiotracks?.audiotracks

    override fun destroy() {
        accessor = null
    }
}
