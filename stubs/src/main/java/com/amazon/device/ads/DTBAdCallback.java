// Stand-in for the Amazon publisher services SDK: the answer to a bid request.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse adResponse);
}
