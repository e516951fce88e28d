package tv.sync.syncdisplay.display

/**
 * Told when a campaign that waited for its capping may be displayed now.
 */
interface DisplaySpinOutListener {
    fun onCampaignToDisplay(data: DisplayData?)
}
