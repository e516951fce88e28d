package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;

/**
 * Reports what happened to an ad to the backend, one event each, named after the happening.
 */
public class AdEvents {
    private static Event event(Context context, String name) {
        Event event = new Event(context);
        event.setName(name);
        return event;
    }

    private static void track(Context context, Event event) {
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public static void rewardVideoAvailable(Context context) {
        track(context, event(context, "rewardVideoAvailable"));
    }

    public static void rewardVideoNotAvailable(Context context) {
        track(context, event(context, "rewardVideoNotAvailable"));
    }

    public static void rewardVideoDidDismiss(Context context) {
        track(context, event(context, "rewardVideoDidDismiss"));
    }

    public static void rewardVideoDidClose(Context context) {
        track(context, event(context, "rewardVideoDidClose"));
    }

    public static void rewardVideoDidNotDisplay(Context context) {
        track(context, event(context, "rewardVideoDidNotDisplay"));
    }

    public static void rewardVideoDidDisplay(Context context, String adUnitId, boolean isPriority) {
        Event event = event(context, "rewardVideoDidDisplay");
        event.addCustomData("adUnitId", adUnitId);
        event.addCustomData("isPriority", isPriority);
        track(context, event);
    }

    public static void rewardVideoDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        Event event = event(context, "rewardVideoDidMonetize");
        event.addCustomData("currencyCode", currencyCode);
        event.addCustomData("precisionType", precisionType);
        event.addCustomData("valueMicros", valueMicros);
        track(context, event);
    }

    public static void rewardedVideoRequested(Context context, String adUnitId, boolean isPriority) {
        Event event = event(context, "rewardedVideoRequested");
        event.addCustomData("adUnitId", adUnitId);
        event.addCustomData("isPriority", isPriority);
        track(context, event);
    }

    public static void moreAppsDidDisplay(Context context) {
        track(context, event(context, "moreAppsDidDisplay"));
    }

    public static void moreAppsDidClose(Context context) {
        track(context, event(context, "moreAppsDidClose"));
    }
}
