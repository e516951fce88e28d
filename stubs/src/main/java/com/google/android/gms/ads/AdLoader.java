// Stand-in for the Google Mobile Ads SDK (ad service): loads a native ad; the ad is a plain one
// (headline, body, call to action and a solid icon, no media), or no fill for an ad unit id
// that means it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import adnetworkstub.AdNetworkStub;

public final class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdManagerAdRequest request) {
        AdNetworkStub.post(() -> {
            if (AdNetworkStub.isNoFill(builder.adUnitId)) {
                builder.adListener.onAdFailedToLoad(LoadAdError.noFill());
                return;
            }
            builder.onNativeAdLoaded.onNativeAdLoaded(new NativeAd("Stand-in ad", "A plain native ad", "Open", "Stand-in network",
                    new NativeAd.Image(new ColorDrawable(Color.rgb(230, 140, 20)), null), null, builder.adListener::onAdClicked));
            builder.adListener.onAdImpression();
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onNativeAdLoaded = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
