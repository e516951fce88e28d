// Stand-in for the Amazon publisher services SDK: a bid request. A slot the setting
// `adnetwork.nofill` names gets no bid; any other is answered on the main thread with the key-values
// of a bid whose price comes from the request (the setting `amazon.price.<slot>`, else the ad area
// in thousands of pixels).
package com.amazon.device.ads;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adnetworkstub.AdNetworkStub;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        DTBAdSize size = sizes[0];
        AdNetworkStub.post(() -> {
            if (AdRegistration.appKey == null || AdNetworkStub.isNoFill(size.slotUuid)) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "no bid for " + size.slotUuid));
                return;
            }
            String price = System.getProperty("amazon.price." + size.slotUuid, String.valueOf(size.width * size.height / 1000.0));
            Map<String, List<String>> params = new HashMap<>();
            params.put("amzn_b", Arrays.asList(size.slotUuid));
            params.put("amzn_h", Arrays.asList("aax-stand-in"));
            params.put("amznslots", Arrays.asList("o" + size.width + "x" + size.height + "p" + price));
            callback.onSuccess(new DTBAdResponse(params));
        });
    }
}
