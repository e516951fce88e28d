package tv.sync.syncdisplay.service.tracking

interface TrackingObserver {
    /**
     * Receives each published TrackingData.
     */
    fun onTrack(data: TrackingData?)
}
