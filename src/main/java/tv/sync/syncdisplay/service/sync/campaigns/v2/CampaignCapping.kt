/*
 * Groups a campaign's print limits: a delta, a per-interval cap and an overall ceiling.
 */
package tv.sync.syncdisplay.service.sync.campaigns.v2

class CampaignCapping (var delta: Int = 0,

                       var periodicity: CampaignCappingPeriodicity = CampaignCappingPeriodicity(),

                       var prints: CampaignCappingPrints = CampaignCappingPrints())
