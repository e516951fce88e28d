// Stand-in for the BidMachine SDK (ad service): the reward of a rewarded ad.
package io.bidmachine;

public interface AdRewardedListener<T> {
    void onAdRewarded(T ad);
}
