/*
 * Callback contract that reports an Amazon bid response or error, with the caller's token and
 * debug stack.
 */
package com.zalnelia.bluestack.mediation;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.zalnelia.bluestack.util.StackHB;

public interface AmazonListener {
    void loadAmazon(DTBAdResponse dtbAdResponse, String tokenKey, StackHB stackHB);

    void failAmazon(AdError adError, String adToken, StackHB stackHB);
}
