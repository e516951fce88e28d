// Stand-in for the Prebid Mobile SDK (ad service): how a fetch of demand ended.
package org.prebid.mobile.api.data;

public enum FetchDemandResult {
    SUCCESS,
    NO_BIDS
}
