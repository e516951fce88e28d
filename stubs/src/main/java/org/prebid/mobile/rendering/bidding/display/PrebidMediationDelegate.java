// Stand-in for the Prebid Mobile SDK (ad service): the app's side of a mediation ad unit, handed
// the bid response of each fetch.
package org.prebid.mobile.rendering.bidding.display;

import java.util.HashMap;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public interface PrebidMediationDelegate {
    boolean canPerformRefresh();

    void setResponseToLocalExtras(BidResponse response);

    void handleKeywordsUpdate(HashMap<String, String> keywords);
}
