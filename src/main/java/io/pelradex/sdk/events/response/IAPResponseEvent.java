/*
 * Hands the backend's validation answer, as JSON text, to IAPUtil when the action is "validate";
 * other actions are ignored.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * The backend's verdict on a purchase or subscription (action "validate"):
 * {"valid":..., "reason":..., "isSubscription":..., "skuId":...}.
 */
public class IAPResponseEvent extends ResponseEvent {

    /**
     * The name, type, action and data of the generic response are copied; the message is not.
     */
    IAPResponseEvent(ResponseEvent responseEvent) {
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for IAPResponseEvent");
        // Lower-casing and trimming let "Validate" or " validate " match as well.
        if (getAction().toLowerCase().trim().equals("validate")) {
            IAPUtil.processValidateIAP(context, responseData.toString());
        }
    }
}
