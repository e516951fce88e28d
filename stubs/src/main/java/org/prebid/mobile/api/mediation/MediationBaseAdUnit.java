// Stand-in for the Prebid Mobile SDK (ad service): a mediation ad unit. Its fetch of demand is
// answered on the main thread, with no server: an ad unit (config id) the setting
// `adnetwork.nofill` names, or a fetch before the SDK is initialised, gets no bids; any other gets a
// bid, handed to the delegate, whose price comes from the request (the setting
// `prebid.price.<config id>`, else the ad area in thousands of pixels) and whose HTML creative fills
// the ad unit's size and names its config id and the stored request of the global ORTB config.
package org.prebid.mobile.api.mediation;

import org.json.JSONObject;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.prebid.mobile.api.data.FetchDemandResult;
import org.prebid.mobile.api.mediation.listeners.OnFetchCompleteListener;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.PrebidMediationDelegate;

import adnetworkstub.AdNetworkStub;

public abstract class MediationBaseAdUnit {
    private final String configId;
    private final int width;
    private final int height;
    private final PrebidMediationDelegate delegate;

    MediationBaseAdUnit(String configId, int width, int height, PrebidMediationDelegate delegate) {
        this.configId = configId;
        this.width = width;
        this.height = height;
        this.delegate = delegate;
    }

    /** Sets the impression's ORTB config; the stand-in asks no server, so it is not kept. */
    public void g(String impOrtbConfig) {
    }

    /** Fetches demand. */
    public void b(OnFetchCompleteListener listener) {
        AdNetworkStub.post(() -> {
            if (!PrebidMobile.q() || AdNetworkStub.isNoFill(configId)) {
                listener.onComplete(FetchDemandResult.NO_BIDS);
                return;
            }
            double price = Double.parseDouble(System.getProperty("prebid.price." + configId, String.valueOf(width * height / 1000.0)));
            String adm = "<div style=\"width:" + width + "px;height:" + height + "px;background:#2e7d32;color:#ffffff\">Prebid bid "
                    + configId + " for stored request " + storedRequestId() + "</div>";
            delegate.setResponseToLocalExtras(new BidResponse(new Bid(adm, price, width, height)));
            listener.onComplete(FetchDemandResult.SUCCESS);
        });
    }

    private static String storedRequestId() {
        try {
            return new JSONObject(TargetingParams.getGlobalOrtbConfig()).getJSONObject("ext").getJSONObject("prebid")
                    .getJSONObject("storedrequest").getString("id");
        } catch (Exception e) {
            return null;
        }
    }
}
