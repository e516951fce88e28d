package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * The backend's advertisement configuration. The SDK no longer serves ads itself, so it is only
 * logged.
 */
public class AdvertisementResponseEvent extends ResponseEvent {

    AdvertisementResponseEvent(ResponseEvent responseEvent) {
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.w("Ad part is removed from Pelradex SDK, advertisement response ignored: " + responseData);
    }
}
