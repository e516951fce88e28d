/*
 * Carries the TrackingData of a failed send back for requeueing.
 */
package tv.sync.syncdisplay.service.tracking.command

import tv.sync.syncdisplay.service.tracking.TrackingData

class TrackingResponse(var trackingSended: TrackingData? = null)
