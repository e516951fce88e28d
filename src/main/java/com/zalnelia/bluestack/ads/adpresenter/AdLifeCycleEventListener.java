package com.zalnelia.bluestack.ads.adpresenter;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * HB callback interface.
 */
@SuppressWarnings("unused")
@Keep
public interface AdLifeCycleEventListener {

    /**
     * Called when an ad network (or HB) has sufficient information to display an ad.
     */
    void onAdEvent(@NonNull AdEvent event);
}
