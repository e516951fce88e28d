/*
 * Holds the overall print ceiling, read by CampaignImplV2 as maxPrints; defaults to zero.
 */
package tv.sync.syncdisplay.service.sync.campaigns.v2

class CampaignCappingPrints (var ceiling: Int = 0)
