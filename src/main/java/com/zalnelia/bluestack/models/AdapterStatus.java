/*
 * Describes one adapter's initialization: its state, a provider string and a description. All
 * three are set at construction, and since there are no setters they cannot change afterwards.
 */
package com.zalnelia.bluestack.models;

import com.zalnelia.bluestack.enumeration.AdapterInitializationState;

public class AdapterStatus {
    private AdapterInitializationState mState;
    private String mProvider;
    private String mDescriptionStatus;

    public AdapterStatus(AdapterInitializationState state, String provider, String descriptionStatus){
        this.mState =  state;
        this.mProvider = provider;
        this.mDescriptionStatus = descriptionStatus;
    }

    public String getDescriptionStatus() {
        return mDescriptionStatus;
    }

    public String getProvider() {
        return mProvider;
    }

    public AdapterInitializationState getState() {
        return mState;
    }
}
