/*
 * Exposes a nullable campaign list from a holder that can be cleaned.
 */
package tv.sync.syncdisplay.service.sync.campaigns

import tv.sync.syncdisplay.SyncCleanable

interface Campaigns : SyncCleanable {
    val campaigns: List<Campaign>?
}
