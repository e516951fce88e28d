package tv.sync.syncdisplay.capping

import tv.sync.syncdisplay.SyncCleanable

/**
 * Stores print timestamps per campaign id and across the whole app. The capping handlers read
 * these timestamps.
 */
interface CappingCache : SyncCleanable {
    /**
     * Sauvegarde les secondes d'impression d'une diffusion.
     *
     * @param campaignId Identifiant de la campagne.
     * @param timestamp L'horodatage de l'impression.
     */
    fun save(campaignId: Int?, timestamp: Long)

    /**
     * Récupère les secondes d'impression d'une campagne en particulier.
     *
     * @param campaignId Identifiant de la campagne.
     * @return La liste des secondes d'impression.
     */
    fun get(campaignId: Int?): List<Long>

    /**
     * Récupère les secondes de toutes les impressions.
     *
     * @return La liste des secondes de toutes les impressions.
     */
    fun getAll(): List<Long>

    /**
     * Supprime les secondes d'impression d'une campagne du cache.
     *
     * @param campaignId Identifiant de la campagne à supprimer.
     */
    fun delete(campaignId: Int?)

    /**
     * Récupère la liste des campagnes enregistrées par la capping cache.
     *
     * @return La liste des campagnes.
     */
    fun getCampaignsId(): Array<Int>?
}
