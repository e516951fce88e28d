package tv.sync.syncdisplay.display

import tv.sync.syncdisplay.service.sync.campaigns.Campaign

/**
 * Passes on only the campaigns that the host app's delegate allows; with no delegate, all.
 */
class DisplayHandlerWithPermission(private var delegate: DisplayPermissionDelegate?) : AbstractDisplayHandler() {
    override fun display(campaigns: List<Campaign>?, trigger: String?, metadatas: Map<String, Any?>?) {
        val allowed = campaigns?.filter { delegate?.canDisplay(it.campaignId, trigger) ?: true }
        if (!allowed.isNullOrEmpty()) {
            super.display(allowed, trigger, metadatas)
        }
    }

    override fun destroy() {
        delegate = null
        super.destroy()
    }
}
