package tv.sync.syncdisplay.display

/**
 * One display request: the campaign, what triggered it and the trigger's data.
 */
class DisplayData(var campaignId: Int?, var trigger: String?, var metadatas: Map<String, Any?>? = null)
