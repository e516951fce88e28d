/*
 * Builds each sync command around one shared SyncService, so callers never pass the service
 * themselves. Every create method hands the current service reference to a new command along with
 * the caller's arguments. Once destroy has run, that reference is null, so commands created
 * afterwards receive null. For AbstractRawServiceCommand subclasses, executing such a command then
 * sends no request and never invokes their callback.
 */
package tv.sync.syncdisplay.service.sync

import tv.sync.syncdisplay.SyncCleanable
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotracks
import tv.sync.syncdisplay.service.sync.audiotracks.AudiotracksServiceCommand
import tv.sync.syncdisplay.service.sync.audiotracks.SsbinResponseCallback
import tv.sync.syncdisplay.service.sync.audiotracks.SsbinServiceCommand
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns
import tv.sync.syncdisplay.service.sync.campaigns.CampaignsServiceCommand
import tv.sync.syncdisplay.service.sync.definitions.DefinitionsResponseCallback
import tv.sync.syncdisplay.service.sync.definitions.DefinitionsServiceCommand
import tv.sync.syncdisplay.service.sync.definitions.PackageResponseCallback
import tv.sync.syncdisplay.service.sync.definitions.PackagesServiceCommand
import tv.sync.syncdisplay.service.sync.settings.Settings
import tv.sync.syncdisplay.service.sync.settings.SettingsServiceCommand

class SyncServiceCommandFactory(private var service: SyncService?) : SyncCleanable {

    fun createSettingsServiceCommand(callback: ServiceCallback<Settings>?): SettingsServiceCommand {
        return SettingsServiceCommand(service, callback)
    }

    fun createCampaignsServiceCommand(callback: ServiceCallback<Campaigns>?): CampaignsServiceCommand {
        return CampaignsServiceCommand(service, callback)
    }

    fun createDefinitionsServiceCommand(campaignId: Int, url: String, callback: ServiceCallback<DefinitionsResponseCallback>?): DefinitionsServiceCommand {
        return DefinitionsServiceCommand(service, campaignId, url, callback)
    }

    /**
     * The declared return type is the raw base, so callers see only a command that fetches bytes
     * and answers through its own callback.
     */
    fun createPackagesServiceCommand(campaignId: Int, url: String, callback: ServiceCallback<PackageResponseCallback>?)
            : AbstractRawServiceCommand {
        return PackagesServiceCommand(service, campaignId, url, callback)
    }

    fun createAudiotracksServiceCommand(callback: ServiceCallback<Audiotracks>?): AudiotracksServiceCommand {
        return AudiotracksServiceCommand(service, callback)
    }

    /**
     * Also returns the raw base, like the packages command.
     */
    fun createSsbinServiceCommand(audiotrackId: Int, url: String, callback: ServiceCallback<SsbinResponseCallback>?)
            : AbstractRawServiceCommand {
        // SsbinServiceCommand takes the URL before the audiotrack id, which is the reverse of this
        // method's parameter order.
        return SsbinServiceCommand(service, url, audiotrackId, callback)
    }

    /**
     * Only clears this factory's reference. Commands built earlier keep the service they were
     * given and can still execute.
     */
    override fun destroy() {
        service = null
    }
}
