// Stand-in for the BidMachine SDK (ad service): initialising keeps the source id and privacy
// flags and answers at once.
package io.bidmachine;

import android.content.Context;

import adnetworkstub.AdNetworkStub;

public final class BidMachine {
    private static String sourceId;
    private static boolean nonPersonalized;
    private static boolean coppa;

    private BidMachine() {
    }

    public static void setNonPersonalized(boolean nonPersonalized) {
        BidMachine.nonPersonalized = nonPersonalized;
    }

    public static void setCoppa(boolean coppa) {
        BidMachine.coppa = coppa;
    }

    public static void initialize(Context context, String sourceId, InitializationCallback callback) {
        BidMachine.sourceId = sourceId;
        AdNetworkStub.post(callback::onInitialized);
    }

    public static String getSourceId() {
        return sourceId;
    }

    public interface InitializationCallback {
        void onInitialized();
    }
}
