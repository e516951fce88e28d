/*
 * Holds a possibly null list of audio tracks; implementations also supply destroy().
 */
package tv.sync.syncdisplay.service.sync.audiotracks

import tv.sync.syncdisplay.SyncCleanable

interface Audiotracks : SyncCleanable{
    val audiotracks: List<Audiotrack>?
}
