package tv.sync.syncdisplay.service.sync.settings.v2.capping

/**
 * Capping settings
 *
 * @property queue Time queue settings
 * @property delta Print delta
 * @property periodicity Periodicity settings
 */
class CappingSettings {
    /**
     * Defaults to an expiration of 300 and an interval of 30.
     */
    var queue: CappingQueue = CappingQueue()
    var delta: Int = 0
    /**
     * Defaults to 0 prints and 0 interval, like delta.
     */
    var periodicity: CappingPeriodicity = CappingPeriodicity()
}
