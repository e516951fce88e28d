// Stand-in for the Prebid Mobile SDK (ad service): one bid: b() markup, h() win URL, j() price,
// m() width, d() height, c() impression URL, g() the SDK settings it carries.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.prebid.mobile.rendering.models.openrtb.bidRequests.MobileSdkPassThrough;

public class Bid {
    private final String adm;
    private final double price;
    private final int width;
    private final int height;

    public Bid(String adm, double price, int width, int height) {
        this.adm = adm;
        this.price = price;
        this.width = width;
        this.height = height;
    }

    public String b() {
        return adm;
    }

    public String h() {
        return null;
    }

    public double j() {
        return price;
    }

    public int m() {
        return width;
    }

    public int d() {
        return height;
    }

    public String c() {
        return null;
    }

    public MobileSdkPassThrough g() {
        return null;
    }
}
