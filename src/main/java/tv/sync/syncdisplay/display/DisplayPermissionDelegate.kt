package tv.sync.syncdisplay.display

/**
 * The host app's say on whether a campaign may be displayed now.
 */
interface DisplayPermissionDelegate {
    fun canDisplay(campaignId: Int, trigger: String?): Boolean
}
