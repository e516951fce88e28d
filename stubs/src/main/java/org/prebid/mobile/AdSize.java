// Stand-in for the Prebid Mobile SDK (ad service): the size of a banner ad unit; a() is its height.
package org.prebid.mobile;

public class AdSize {
    public final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int a() {
        return height;
    }
}
