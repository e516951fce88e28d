package tv.sync.syncdisplay.capping

import tv.sync.syncdisplay.SyncCleanable
import tv.sync.syncdisplay.service.sync.campaigns.Campaign

/**
 * One link of a chain: each handler applies its rule, then defers to the next.
 */
internal interface CappingHandler : SyncCleanable {
    /**
     * Vérifie si une campagne est capped ou non selon son group de chain.
     *
     * @param campaign Campagne en cours de traitement.
     * @return Vrai si capped, false sinon.
     */
    fun isCapped(campaign: Campaign?): Boolean
}
