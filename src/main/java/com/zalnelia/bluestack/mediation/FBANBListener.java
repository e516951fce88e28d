/*
 * Callback contract reporting an Audience Network bid payload with its ids, or a failure.
 */
package com.zalnelia.bluestack.mediation;

import com.zalnelia.bluestack.util.StackHB;

public interface FBANBListener {

    void loadAudienceNetwork(String nonEncodedBidPayload, String tokenKey, StackHB stackHB, String audienceNetworkId, String propertyId);

    void failAudienceNetwork(String tokenKey, StackHB stackHB);
}
