// Stand-in for the BidMachine SDK (ad service): the events of an ad.
package io.bidmachine;

import io.bidmachine.utils.BMError;

public interface AdListener<T> {
    void onAdLoaded(T ad);

    void onAdLoadFailed(T ad, BMError error);

    void onAdImpression(T ad);

    void onAdShowFailed(T ad, BMError error);

    void onAdClicked(T ad);

    void onAdExpired(T ad);
}
