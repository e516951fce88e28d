/*
 * Holds the surfaced and capped flags that CampaignImplV2 reports; both start false.
 */
package tv.sync.syncdisplay.service.sync.campaigns.v2

class CampaignState (var surfaced: Boolean = false,

                     var capped: Boolean = false)
