/*
 * Pairs an audiotrack id with the campaign ids that apply to it.
 */
package tv.sync.syncdisplay.service.targeting.command

class TargetingResponse(
    var audiotrackId:Int?,
    var campaignIds: Array<Int>?
)
