/*
 * Holds surface type, audio track and stream; CampaignImplV2 turns their nulls into "" or -1.
 */
package tv.sync.syncdisplay.service.sync.campaigns.v2

class CampaignSurface(var type: String? = "",

                          var audiotrack: Int? = -1,

                          var stream: Int? = -1)
