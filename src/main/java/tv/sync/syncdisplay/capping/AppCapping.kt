/*
 * Applies app-wide print limits from the accessor's settings to every campaign, then hands the
 * campaign to the next handler in the chain.
 */
package tv.sync.syncdisplay.capping

import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.service.sync.campaigns.Campaign

internal class AppCapping(private var accessor: DataAccessor?, private var cappingCache: CappingCache?) : AbstractCappingHandler() {
    private fun isAppCapped(): Boolean {
        val interval = accessor?.settings?.cappingPrintInterval() ?: 0
        val delta = accessor?.settings?.cappingPrintDelta() ?: 0
        val periodicitySurface = accessor?.settings?.cappingPrintPeriodicity() ?: 0
        val previousPrints = cappingCache?.getAll() ?: listOf()
        val nbSurfacesByPeriodicity = CappingHelper.getNbSurfaceByPeriodicity(interval, System.currentTimeMillis(), previousPrints)
        // Capped when underMinDelta holds for the configured delta over all stored prints, or when
        // prints counted inside the interval reach the periodicity limit; a periodicity of 0,
        // including missing settings, turns off the second test.
        return CappingHelper.underMinDelta(delta, System.currentTimeMillis(), previousPrints) ||
                (periodicitySurface > 0 && nbSurfacesByPeriodicity >= periodicitySurface)
    }

    /**
     * App limits are checked first, so the rest of the chain runs only when the app itself is not
     * capped.
     */
    override fun isCapped(campaign: Campaign?) = isAppCapped() || super.isCapped(campaign)

    override fun destroy() {
        accessor = null
        cappingCache = null
        super.destroy()
    }
}
