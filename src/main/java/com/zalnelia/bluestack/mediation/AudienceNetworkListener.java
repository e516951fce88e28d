/*
 * Receives one Audience Network bid outcome: a token with placement and property ids, or a
 * failure.
 */
package com.zalnelia.bluestack.mediation;

import com.zalnelia.bluestack.util.StackHB;

public interface AudienceNetworkListener {
    void loadAudienceNetwork(String bid, String adUnitId, StackHB stackTracker,
                             String placementId, String propertyId);

    void failAudienceNetwork(String adUnitId, StackHB stackTracker);
}
