/*
 * Holds the campaign and package version numbers read by CampaignImplV2, both zero by default.
 */
package tv.sync.syncdisplay.service.sync.campaigns.v2

class CampaignVersion (var campaign: Long=0,

                       var packages: Long=0)
