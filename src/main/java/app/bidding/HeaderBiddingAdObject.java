/*
 * Wraps an ad won through header bidding and copies its client params, then its server params,
 * into the ad's params, so a server value replaces a client value with the same key.
 */
package app.bidding;

import com.explorestack.protobuf.adcom.Ad;

import ads.AdObject;

import io.bidmachine.protobuf.headerbidding.HeaderBiddingAd;

class HeaderBiddingAdObject extends AdObject {

    HeaderBiddingAdObject(Ad ad, HeaderBiddingAd headerBiddingAd) {
        super(ad);
        getParams().putAll(headerBiddingAd.getClientParamsMap());
        getParams().putAll(headerBiddingAd.getServerParamsMap());
    }

    @Override
    public boolean isHeaderBidding() {
        return true;
    }
}
