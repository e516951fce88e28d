/*
 * Takes native ad impressions as a map or a Bundle, clicks as a Bundle, and an impression listener
 * to register.
 */
package com.zalnelia.bluestack.nativead;

import android.os.Bundle;

import java.util.Map;

public interface NativeAdEventListener {
    
    void recordImpression(Map<String, Object> params);
    void recordImpression(Bundle bundle);
    void performClick(Bundle bundle);
    void setNativeAdImpressionListener(NativeAdImpressionListener data);
}
