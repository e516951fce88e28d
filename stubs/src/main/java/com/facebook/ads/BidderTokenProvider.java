// Stand-in for the Audience Network SDK (ad service, not rebuilt): the bidder token sent with a bid request.
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        return "fb-token-" + context.getPackageName();
    }
}
