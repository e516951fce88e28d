// Stand-in for the Prebid Mobile SDK (ad service): hears how a fetch of demand ended.
package org.prebid.mobile.api.mediation.listeners;

import org.prebid.mobile.api.data.FetchDemandResult;

public interface OnFetchCompleteListener {
    void onComplete(FetchDemandResult result);
}
