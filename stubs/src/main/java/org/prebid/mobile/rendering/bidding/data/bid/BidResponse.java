// Stand-in for the Prebid Mobile SDK (ad service): the answer to a fetch: h() the winning bid,
// k() whether it is a video.
package org.prebid.mobile.rendering.bidding.data.bid;

public class BidResponse {
    private final Bid winningBid;

    public BidResponse(Bid winningBid) {
        this.winningBid = winningBid;
    }

    public Bid h() {
        return winningBid;
    }

    public boolean k() {
        return false;
    }
}
