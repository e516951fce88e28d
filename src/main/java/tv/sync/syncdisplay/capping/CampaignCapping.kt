/*
 * Checks one campaign's own print limits against that campaign's stored timestamps, then hands the
 * campaign to the next handler in the chain.
 */
package tv.sync.syncdisplay.capping

import tv.sync.syncdisplay.service.sync.campaigns.Campaign

internal class CampaignCapping(private var cappingCache: CappingCache?, private val checkMaxSurface: Boolean = true) :
    AbstractCappingHandler() {
    override fun isCapped(campaign: Campaign?): Boolean {
        // A null campaign leaves this true, so a missing campaign counts as capped.
        var ret = true
        campaign?.let {
            val previousPrints = cappingCache?.get(it.campaignId) ?: listOf()
            val nbSurfacesByPeriodicity =
                CappingHelper.getNbSurfaceByPeriodicity(it.printInterval, System.currentTimeMillis(), previousPrints)

            // The tests stop at the first that holds, so later handlers run only when none of this
            // campaign's limits applies; with checkMaxSurface false, the maxPrints test is
            // skipped.
            ret = CappingHelper.objectiveReached(it) ||
                    (checkMaxSurface && CappingHelper.maxSurfaceReached(it.maxPrints, previousPrints)) ||
                    CappingHelper.underMinDelta(it.deltaPrint, System.currentTimeMillis(), previousPrints) ||
                    CappingHelper.underPeriodicitySurface(nbSurfacesByPeriodicity, it.maxPrintsPerInterval) ||
                    super.isCapped(it)
        }
        return ret
    }

    override fun destroy() {
        cappingCache = null
        super.destroy()
    }
}
