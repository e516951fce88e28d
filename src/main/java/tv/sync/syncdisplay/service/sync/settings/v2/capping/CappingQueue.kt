package tv.sync.syncdisplay.service.sync.settings.v2.capping

/**
 * Capping queue settings
 *
 * @property expiration Queue expiration
 * @property interval Queue interval
 */
class CappingQueue(var expiration: Int = 300, var interval: Int = 30) {
}
