/*
 * Callback-based contract for loading sync data. Each method starts a request and reports its
 * outcome through the given callback, which is nullable.
 */
package tv.sync.syncdisplay.service.sync

import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotracks
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns
import tv.sync.syncdisplay.service.sync.definitions.Definitions
import tv.sync.syncdisplay.service.sync.settings.Settings

interface SyncService {
    fun getSettings(callback: ServiceCallback<Settings>?)
    fun getCampaigns(callback: ServiceCallback<Campaigns>?)
    fun getDefinitions(url: String, callback: ServiceCallback<Definitions>?)
    fun getAudiotracks(callback: ServiceCallback<Audiotracks>?)
    fun getRawResource(url: String, callback: ServiceCallback<ByteArray>?)
}
