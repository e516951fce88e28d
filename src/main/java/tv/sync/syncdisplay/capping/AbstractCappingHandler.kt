/*
 * Base link of a chain of capping checks: isCapped passes the campaign to the handler set by
 * setNext, and returns false when none is set or after destroy.
 */
package tv.sync.syncdisplay.capping

import tv.sync.syncdisplay.service.sync.campaigns.Campaign

internal abstract class AbstractCappingHandler : CappingHandler {
    private var next: CappingHandler? = null

    fun setNext(next: CappingHandler) {
        this.next = next
    }

    override fun isCapped(campaign: Campaign?) = next?.isCapped(campaign) ?: false

    override fun destroy() {
        next = null
    }
}
