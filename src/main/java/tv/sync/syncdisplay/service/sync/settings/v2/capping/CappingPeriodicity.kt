package tv.sync.syncdisplay.service.sync.settings.v2.capping

/**
 * Capping periodicity settings
 *
 * @property prints Number of prints per period
 * @property interval Print interval
 */
class CappingPeriodicity(var prints: Int = 0, var interval: Int = 0) {
}
