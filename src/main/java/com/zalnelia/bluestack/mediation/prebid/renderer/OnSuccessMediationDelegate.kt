/*
 * Bridges Prebid's mediation delegate to a single callback: a non-null bid response given to
 * setResponseToLocalExtras goes to onSuccess, refresh is always declined, and keyword updates are
 * only logged.
 */
package com.zalnelia.bluestack.mediation.prebid.renderer

import com.zalnelia.bluestack.util.DebugLog
import java.util.HashMap
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.bidding.display.PrebidMediationDelegate

class OnSuccessMediationDelegate(private val onSuccess: (BidResponse) -> Unit) : PrebidMediationDelegate {
  private val logTag = OnSuccessMediationDelegate::class.java.simpleName

  override fun canPerformRefresh(): Boolean {
    DebugLog.d(logTag, "canPerformRefresh: " + false)
    return false
  }

  override fun setResponseToLocalExtras(response: BidResponse?) {
    DebugLog.d(logTag, "setResponseToLocalExtras: ${response?.h()}")
    // A null response is dropped without any callback, so onSuccess never receives null.
    response?.let(onSuccess)
  }

  override fun handleKeywordsUpdate(map: HashMap<String, String>) {
    DebugLog.d(logTag, "handleKeywordsUpdate: $map")
  }
}
