// Stand-in for the Google Mobile Ads SDK (ad service): the base of the ad request builders.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public abstract class AbstractAdRequestBuilder<T extends AbstractAdRequestBuilder<T>> {
    final List<String> keywords = new ArrayList<>();
    final Map<Class<?>, Bundle> extras = new HashMap<>();
    String contentUrl;

    public T addKeyword(String keyword) {
        keywords.add(keyword);
        return (T) this;
    }

    /**
     * Takes any value unchecked; the Google Mobile Ads SDK rejects a null or empty content URL.
     */
    public T setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
        return (T) this;
    }

    public T addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
        extras.put(adapterClass, networkExtras);
        return (T) this;
    }
}
