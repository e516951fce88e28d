package tv.sync.syncdisplay.update.updater.audiodetection

import android.content.Context

import java.io.File

import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.service.sync.audiotracks.AudiotrackHelper
import tv.sync.syncdisplay.service.sync.campaigns.Campaign
import tv.sync.syncdisplay.service.sync.campaigns.CampaignHelper
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns

/**
 * Keeps only the ssbin whose audiotrack has the profiling enabled or is associated with at least one active campaign.
 */
class SsbinBaseOnCampaignUpdateHandler(
  context: Context,
  serviceCommandFactory: ServiceCommandFactory,
  currentSyncResourcesDataAccessor: DataAccessor,
  temporarySyncResourcesDataAccessor: DataAccessor
) : SsbinUpdateHandler(serviceCommandFactory, currentSyncResourcesDataAccessor, temporarySyncResourcesDataAccessor) {

  private val syncBaseFile = File(context.getExternalFilesDir(null), ".sync")
  private val syncTempFile = File(context.cacheDir, ".sync")

  /**
   * An ssbin with no matching audiotrack is dropped: its profiling check is false and it has no
   * campaigns.
   */
  override fun getSsbinToUpdate(): MutableMap<Int, String> {
    val audiotracks = getAudiotracks()
    val campaigns = getCampaigns()

    return super.getSsbinToUpdate()
      .filter {
        // Get the audiotrack associated to the current ssbin.
        val audiotrack = AudiotrackHelper.getAudiotrack(it.key, audiotracks?.audiotracks)

        // Gets the campaign associated to that audiotrack
        val cIds = audiotrack?.campaignIdsAssociated
        val campaignsByIds = CampaignHelper.getCampaignsByIds(cIds, campaigns?.campaigns)

        // Keep the ssbin only if this audiotrack has the profiling enabled or if at least one campaign is active
        audiotrack?.isProfilingEnabled == true || hasAtLeastOneActiveCampaign(campaignsByIds)
      }
      .toMutableMap()
  }

  private fun getCampaigns(): Campaigns? {
    // Campaigns from the pending update come first, so the filter uses the newest list when one
    // was fetched.
    return temporarySyncResourcesDataAccessor?.campaigns ?: currentSyncResourcesDataAccessor?.campaigns
  }

  /**
   * A null or empty list gives false.
   */
  private fun hasAtLeastOneActiveCampaign(campaignsList: List<Campaign>?): Boolean {
    if (campaignsList == null) {
      return false
    }

    for (campaign in campaignsList) {
      // The campaign is checked against both the external files directory and the cache directory.
      // Being active in either one is enough.
      if (CampaignHelper.isActive(campaign, syncBaseFile) || CampaignHelper.isActive(campaign, syncTempFile)) {
        return true
      }
    }

    return false
  }
}
