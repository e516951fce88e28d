// Stand-in for the Google Mobile Ads SDK (ad service): an Ad Manager request, with custom targeting.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AbstractAdRequestBuilder;
import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.Map;

public final class AdManagerAdRequest extends AdRequest {
    /**
     * Stored but never readable; the real request exposes it through getCustomTargeting().
     */
    private final Map<String, String> customTargeting;

    private AdManagerAdRequest(Builder builder) {
        super(builder);
        customTargeting = builder.customTargeting;
    }

    public static final class Builder extends AbstractAdRequestBuilder<Builder> {
        private final Map<String, String> customTargeting = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
