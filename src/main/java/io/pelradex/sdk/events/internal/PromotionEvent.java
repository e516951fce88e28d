/*
 * A promotion event named by one of three setters: a bought promotion, a request for promotions,
 * or the promotion screen being shown. Each setter overwrites the name, so the last one called
 * wins.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

public class PromotionEvent extends Event {
    public PromotionEvent(Context context) {
        super(context);
    }

    public void setBoughtPromotion() {
        setName("boughtPromotion");
    }

    public void setRequestPromotions() {
        setName("requestPromotions");
    }

    public void setShowPromotionScreen() {
        setName("showPromotionScreen");
    }
}
