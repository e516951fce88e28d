package tv.sync.syncdisplay.service.tracking

interface TrackingObserver {
    /**
     * Receives each published TrackingData. The parameter is non-null.
     */
    fun onTrack(data: TrackingData)
}
