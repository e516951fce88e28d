package tv.sync.syncdisplay.capping

import tv.sync.syncdisplay.service.sync.campaigns.Campaign

/**
 * Capping rules over print timestamps (ms). Settings are in seconds, and a limit of 0 or less
 * means no limit.
 */
internal object CappingHelper {
    fun getNbSurfaceByPeriodicity(interval: Int, now: Long, prints: List<Long>): Int =
        prints.count { now - it <= interval * 1000L }

    fun underMinDelta(delta: Int, now: Long, prints: List<Long>): Boolean =
        delta > 0 && prints.any { now - it < delta * 1000L }

    fun objectiveReached(campaign: Campaign): Boolean = campaign.objectiveReached()

    fun maxSurfaceReached(maxPrints: Int, prints: List<Long>): Boolean =
        maxPrints > 0 && prints.size >= maxPrints

    fun underPeriodicitySurface(nbSurfaces: Int, maxPrintsPerInterval: Int): Boolean =
        maxPrintsPerInterval > 0 && nbSurfaces >= maxPrintsPerInterval
}
