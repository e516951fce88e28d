package com.zalnelia.bluestack.mediation.prebid.renderer

import com.zalnelia.bluestack.util.DebugLog
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.display.PrebidMediationDelegate

/**
 * Implementation for PrebidMediationDelegate
 *
 * Provides a callback of success on [onSuccess] when [setResponseToLocalExtras] is called
 * by prebid mobile sdk
 */
internal class PrebidBidderMediationDelegate(
        private val onSuccess: (response: BidResponse) -> Unit
) : PrebidMediationDelegate {

    private val TAG = PrebidBidderMediationDelegate::class.java.simpleName

    /**
     * Callback method which is not used by this integration; only logs the keywords.
     */
    override fun handleKeywordsUpdate(keywords: HashMap<String, String>) {
        DebugLog.d(TAG, "handleKeywordsUpdate: $keywords")
    }

    /**
     * Callback function for handling the response
     *
     * @param response Response from prebid mobile server
     */
    override fun setResponseToLocalExtras(response: BidResponse?) {
        DebugLog.d(TAG, "setResponseToLocalExtras: ${response?.winningBid}")
        // A null response is logged and dropped, and onSuccess is not called.
        response?.let {
            onSuccess(it)
        }
    }

    /**
     * @return True if refresh action allowed, False otherwise
     */
    override fun canPerformRefresh(): Boolean = false.also {
        DebugLog.d(TAG, "canPerformRefresh: $it")
    }
}
