// Stand-in for the BidMachine SDK (ad service): the close of a full-screen ad.
package io.bidmachine;

public interface AdFullScreenListener<T> {
    void onAdClosed(T ad, boolean finished);
}
