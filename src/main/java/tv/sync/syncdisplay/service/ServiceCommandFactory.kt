/*
 * Single entry point for building service commands, handing each request to one of three pluggable
 * factories. The sync factory covers settings, campaigns, definitions, packages, audiotracks and
 * ssbin, and the other two cover tracking and targeting. These delegates are public mutable
 * properties that start as null, so they must be assigned before any create method is called. Each
 * method forwards its arguments unchanged and returns the delegate's command. If the needed
 * delegate is null, the method throws IllegalStateException instead of returning null.
 */
package tv.sync.syncdisplay.service

import tv.sync.syncdisplay.service.sync.AbstractRawServiceCommand
import tv.sync.syncdisplay.service.sync.SyncServiceCommandFactory
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotracks
import tv.sync.syncdisplay.service.sync.audiotracks.AudiotracksServiceCommand
import tv.sync.syncdisplay.service.sync.audiotracks.SsbinResponseCallback
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns
import tv.sync.syncdisplay.service.sync.campaigns.CampaignsServiceCommand
import tv.sync.syncdisplay.service.sync.definitions.DefinitionsResponseCallback
import tv.sync.syncdisplay.service.sync.definitions.DefinitionsServiceCommand
import tv.sync.syncdisplay.service.sync.definitions.PackageResponseCallback
import tv.sync.syncdisplay.service.sync.settings.Settings
import tv.sync.syncdisplay.service.sync.settings.SettingsServiceCommand
import tv.sync.syncdisplay.service.targeting.command.TargetingResponse
import tv.sync.syncdisplay.service.targeting.command.TargetingServiceCommand
import tv.sync.syncdisplay.service.targeting.command.TargetingServiceCommandFactory
import tv.sync.syncdisplay.service.tracking.TrackingData
import tv.sync.syncdisplay.service.tracking.command.TrackingResponse
import tv.sync.syncdisplay.service.tracking.command.TrackingServiceCommand
import tv.sync.syncdisplay.service.tracking.command.TrackingServiceCommandFactory

class ServiceCommandFactory {

    /**
     * Backs the six sync-related create methods; while it is null, each of them throws.
     */
    var syncServiceCommandFactory : SyncServiceCommandFactory? = null
    /**
     * Used only by createTrackingServiceCommand.
     */
    var trackingServiceCommandFactory : TrackingServiceCommandFactory? = null
    /**
     * Used only by createTargetingServiceCommand.
     */
    var targetingServiceCommandFactory : TargetingServiceCommandFactory? = null

    /**
     * The delegate is read once through ?.let, so the call uses that captured instance even if the
     * property is reassigned in the meantime.
     */
    @Throws(IllegalStateException::class)
    fun createSettingsServiceCommand(callback: ServiceCallback<Settings>?) : SettingsServiceCommand {
        // The return inside let leaves the function when the delegate is non-null, so the run
        // branch after the elvis is reached only when the delegate is null.
        syncServiceCommandFactory?.let {
            return it.createSettingsServiceCommand(callback)
        } ?: run { throw IllegalStateException("Cannot create sync service command") }
    }

    @Throws(IllegalStateException::class)
    fun createCampaignsServiceCommand(callback: ServiceCallback<Campaigns>?) : CampaignsServiceCommand {
        syncServiceCommandFactory?.let {
            return it.createCampaignsServiceCommand(callback)
        } ?: run { throw IllegalStateException("Cannot create sync service command") }
    }

    /**
     * Unlike the other sync methods, this one takes a non-nullable callback.
     */
    @Throws(IllegalStateException::class)
    fun createDefinitionsServiceCommand(campaignId: Int,
                                        url: String,
                                        callback: ServiceCallback<DefinitionsResponseCallback>) : DefinitionsServiceCommand {
        syncServiceCommandFactory?.let {
            return it.createDefinitionsServiceCommand(campaignId, url, callback)
        } ?: run { throw IllegalStateException("Cannot create sync service command") }
    }

    /**
     * Returns the raw command type rather than a specific subclass, and so does
     * createSsbinServiceCommand.
     */
    @Throws(IllegalStateException::class)
    fun createPackagesServiceCommand(campaignId: Int,
                                     url: String,
                                     callback: ServiceCallback<PackageResponseCallback>?) : AbstractRawServiceCommand {
        syncServiceCommandFactory?.let {
            return it.createPackagesServiceCommand(campaignId, url, callback)
        } ?: run { throw IllegalStateException("Cannot create sync service command") }
    }

    @Throws(IllegalStateException::class)
    fun createAudiotracksServiceCommand(callback: ServiceCallback<Audiotracks>?) : AudiotracksServiceCommand {
        syncServiceCommandFactory?.let {
            return it.createAudiotracksServiceCommand(callback)
        } ?: run { throw IllegalStateException("Cannot create sync service command") }
    }

    /**
     * audiotrackId and url are forwarded to the sync factory without validation.
     */
    @Throws(IllegalStateException::class)
    fun createSsbinServiceCommand(audiotrackId: Int,
                                  url: String,
                                  callback: ServiceCallback<SsbinResponseCallback>?) : AbstractRawServiceCommand {
        syncServiceCommandFactory?.let {
            return it.createSsbinServiceCommand(audiotrackId, url, callback)
        } ?: run { throw IllegalStateException("Cannot create sync service command") }
    }

    /**
     * Both data and callback may be null; they are passed to the tracking factory as given.
     */
    @Throws(IllegalStateException::class)
    fun createTrackingServiceCommand(data: TrackingData?, callback: ServiceCallback<TrackingResponse>?) : TrackingServiceCommand {
        trackingServiceCommandFactory?.let {
            return it.createTrackingCommand(data, callback)
        } ?: run { throw IllegalStateException("Cannot create tracking service command") }
    }

    /**
     * audiotrackId may be null while campaignIds is required; an empty array is forwarded without
     * checks.
     */
    @Throws(IllegalStateException::class)
    fun createTargetingServiceCommand(audiotrackId: Int?,
                                      campaignIds: Array<Int>,
                                      callback: ServiceCallback<TargetingResponse>?) : TargetingServiceCommand {
        targetingServiceCommandFactory?.let {
            return it.createTargetingCommand(audiotrackId, campaignIds, callback)
        } ?: run { throw IllegalStateException("Cannot create targeting service command") }
    }

}
