/*
 * Delivers audiotracks to subscribed listeners between start and stop; after destroy the scheduler
 * is not used again.
 */
package tv.sync.syncdisplay.audiodetection.acr.checkdetection

import tv.sync.syncdisplay.SyncCleanable

interface AudiotracksForDetectionScheduler : SyncCleanable {
    fun subscribe(listener: AudiotracksForDetectionListener)
    fun unsubscribe(listener: AudiotracksForDetectionListener)
    fun start()
    fun stop()
}
