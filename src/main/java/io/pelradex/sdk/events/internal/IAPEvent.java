/*
 * An event whose name is chosen after construction by one of two setters, one for a purchase and
 * one for a subscription check.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;

public class IAPEvent extends Event {
    public IAPEvent(Context context) {
        super(context);
    }

    /**
     * Each setter overwrites the name, so the one called last decides what the backend receives.
     */
    public void setIAPPurchasedEvent() {
        setName("iapPurchased");
    }

    public void setValidateSubscription() {
        setName("validateSubscription");
    }
}
