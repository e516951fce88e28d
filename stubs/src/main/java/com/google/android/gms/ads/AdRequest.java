// Stand-in for the Google Mobile Ads SDK (ad service): an ad request, its keywords, content URL
// and network extras.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.List;

public class AdRequest {
    private final List<String> keywords;
    private final String contentUrl;
    private final java.util.Map<Class<?>, Bundle> extras;

    protected AdRequest(AbstractAdRequestBuilder<?> builder) {
        keywords = builder.keywords;
        contentUrl = builder.contentUrl;
        extras = builder.extras;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return extras.get(adapterClass);
    }

    public static class Builder extends AbstractAdRequestBuilder<Builder> {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
