/*
 * Tracking sender contract: post one TrackingData, report a Boolean outcome, and support
 * SyncCleanable cleanup.
 */
package tv.sync.syncdisplay.service.tracking

import tv.sync.syncdisplay.SyncCleanable
import tv.sync.syncdisplay.service.ServiceCallback

interface TrackingService:SyncCleanable {
    fun post(data: TrackingData?, callback: ServiceCallback<Boolean>?)
}
