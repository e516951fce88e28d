// Stand-in for the Amazon publisher services SDK: a bid, as the key-values sent on to the ad server.
package com.amazon.device.ads;

import java.util.List;
import java.util.Map;

public class DTBAdResponse {
    private final Map<String, List<String>> params;

    DTBAdResponse(Map<String, List<String>> params) {
        this.params = params;
    }

    public Map<String, List<String>> getDefaultDisplayAdsRequestCustomParams() {
        return params;
    }
}
