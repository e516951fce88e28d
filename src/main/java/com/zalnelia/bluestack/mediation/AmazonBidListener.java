/*
 * Receives one Amazon bid outcome, either a DTBAdResponse or an AdError, with the caller's token
 * key and StackHB.
 */
package com.zalnelia.bluestack.mediation;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.zalnelia.bluestack.util.StackHB;

public interface AmazonBidListener {
    void loadAmazon(DTBAdResponse dtbAdResponse, String tokenKey, StackHB bidStack);

    void failAmazon(AdError adError, String tokenKey, StackHB bidStack);
}
