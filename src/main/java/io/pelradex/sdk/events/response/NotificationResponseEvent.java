package io.pelradex.sdk.events.response;

import android.content.Context;

import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * A notification the backend sends with its answer: action "show" shows it as a remote push
 * notification would be shown.
 */
public class NotificationResponseEvent extends ResponseEvent {

    NotificationResponseEvent(ResponseEvent responseEvent) {
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for NotificationResponseEvent");
        if (getAction().toLowerCase().trim().equals("show")) {
            NotificationManager.processNotificationForShowing(context, responseData);
        }
    }
}
