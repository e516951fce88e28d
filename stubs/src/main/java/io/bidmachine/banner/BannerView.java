// Stand-in for the BidMachine SDK (ad service): a banner; loading a won request fills it with a
// solid colour of the request's size.
package io.bidmachine.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import adnetworkstub.AdNetworkStub;
import io.bidmachine.AdListener;
import io.bidmachine.BannerAdSize;
import io.bidmachine.utils.BMError;

public final class BannerView extends FrameLayout {
    private AdListener<BannerView> listener;
    private BannerAdSize adSize;

    public BannerView(Context context) {
        super(context);
    }

    public void setListener(AdListener<BannerView> listener) {
        this.listener = listener;
    }

    public BannerAdSize getAdSize() {
        return adSize;
    }

    public void load(BannerRequest request) {
        AdNetworkStub.post(() -> {
            if (listener == null) {
                return;
            }
            if (request.isDestroyed()) {
                listener.onAdLoadFailed(this, BMError.NotLoaded);
                return;
            }
            adSize = request.getSize();
            removeAllViews();
            addView(AdNetworkStub.solidView(getContext(), Color.rgb(120, 60, 180)), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> listener.onAdClicked(this));
            listener.onAdLoaded(this);
            // Reported at once, even off screen, whereas the SDK reports an impression only once
            // the banner is shown.
            listener.onAdImpression(this);
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
