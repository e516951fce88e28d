/*
 * Holds the print count and interval that CampaignImplV2 exposes as maxPrintsPerInterval and
 * printInterval; both default to zero.
 */
package tv.sync.syncdisplay.service.sync.campaigns.v2

class CampaignCappingPeriodicity (var prints: Int = 0,

                                  var interval: Int = 0)
