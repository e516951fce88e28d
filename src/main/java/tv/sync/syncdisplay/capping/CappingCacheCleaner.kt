/*
 * Removes from a capping cache every campaign id whose campaign CampaignHelper reports as
 * inactive. Each id is looked up in the accessor's campaign list, and the check uses a ".sync"
 * directory under the app's external files directory.
 */
package tv.sync.syncdisplay.capping

import android.content.Context
import tv.sync.syncdisplay.SyncCleanable
import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.service.sync.campaigns.CampaignHelper
import java.io.File
import java.lang.ref.WeakReference

/**
 * Classe responsable de supprimer les secondes d'impression des campagnes qui ne sont plus actives.
 */
internal class CappingCacheCleaner(context: Context, accessor: DataAccessor?) : SyncCleanable {
    private val context: WeakReference<Context>
    private var accessor: DataAccessor? = accessor

    init {
        // A weak reference keeps the cleaner from holding the Context alive; once it is cleared,
        // the File built for isActive has a null parent.
        this.context = WeakReference(context)
    }

    fun cleanCappingCache(cappingCache: CappingCache?) {
        cappingCache?.getCampaignsId()?.forEach { id ->
            val campaign = CampaignHelper.getCampaign(id, accessor?.campaigns?.campaigns)
            // A lookup that fails still goes to isActive, and the id is deleted whenever isActive
            // returns false.
            if (!CampaignHelper.isActive(campaign, File(context.get()?.getExternalFilesDir(null), ".sync"))) {
                cappingCache?.delete(id)
            }
        }
    }

    override fun destroy() {
        accessor = null
    }
}
