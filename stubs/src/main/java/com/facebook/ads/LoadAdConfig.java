// Stand-in for the Audience Network SDK (ad service, not rebuilt): what a load takes, the listener and the bid payload.
package com.facebook.ads;

public class LoadAdConfig<L extends AdListener> {
    L listener;
    String bid;

    public LoadAdConfig<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public LoadAdConfig<L> withBid(String bid) {
        this.bid = bid;
        return this;
    }

    public LoadAdConfig<L> build() {
        return this;
    }
}
