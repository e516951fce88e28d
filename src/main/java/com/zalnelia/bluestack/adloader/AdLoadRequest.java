package com.zalnelia.bluestack.adloader;

import com.zalnelia.bluestack.RequestOptions;

/**
 * One ad request of the mediation pipeline: the placement and the app's request options, if any.
 */
public class AdLoadRequest {
    private final String placementId;
    private final RequestOptions requestOptions;

    public AdLoadRequest(String placementId, RequestOptions requestOptions) {
        this.placementId = placementId;
        this.requestOptions = requestOptions;
    }

    public String getPlacementId() {
        return placementId;
    }

    public RequestOptions getRequestOptions() {
        return requestOptions;
    }
}
