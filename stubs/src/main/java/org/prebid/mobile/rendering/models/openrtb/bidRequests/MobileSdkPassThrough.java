// Stand-in for the Prebid Mobile SDK (ad service): the SDK settings a bid carries; a is "muted".
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

public class MobileSdkPassThrough {
    public boolean a;
}
