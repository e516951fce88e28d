// Stand-in for the BidMachine SDK (ad service): a full-screen ad that loads a won request and
// shows as a solid view over its activity; a tap is a click and closes it.
package io.bidmachine;

import android.app.Activity;
import android.content.Context;

import adnetworkstub.AdNetworkStub;
import io.bidmachine.utils.BMError;

@SuppressWarnings("unchecked")
public abstract class FullScreenAd<SelfType extends FullScreenAd<SelfType, Request>, Request extends AdRequest<Request, ?, ?>> {
    private final Context context;
    private AdListener<SelfType> listener;
    private boolean loaded;

    protected FullScreenAd(Context context) {
        this.context = context;
    }

    public void setListener(AdListener<SelfType> listener) {
        this.listener = listener;
    }

    public void load(Request request) {
        AdNetworkStub.post(() -> {
            if (listener == null) {
                return;
            }
            if (request.isDestroyed()) {
                listener.onAdLoadFailed((SelfType) this, BMError.NotLoaded);
                return;
            }
            loaded = true;
            listener.onAdLoaded((SelfType) this);
        });
    }

    /**
     * Only the loaded flag: this stub never reports expiry through onAdExpired, which the SDK does
     * for an ad held too long.
     */
    public boolean canShow() {
        return loaded;
    }

    public void show() {
        if (!loaded || !(context instanceof Activity)) {
            listener.onAdShowFailed((SelfType) this, BMError.NotLoaded);
            return;
        }
        loaded = false;
        AdNetworkStub.showFullScreen((Activity) context, () -> listener.onAdClicked((SelfType) this), () -> {
            if (listener instanceof AdRewardedListener) {
                ((AdRewardedListener<SelfType>) listener).onAdRewarded((SelfType) this);
            }
            if (listener instanceof AdFullScreenListener) {
                ((AdFullScreenListener<SelfType>) listener).onAdClosed((SelfType) this, true);
            }
        });
        listener.onAdImpression((SelfType) this);
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
