// Stand-in for Glide (image loading library served only as an AAR): the rounded-corners transformation.
package com.bumptech.glide.load.resource.bitmap;

public class RoundedCorners extends BitmapTransformation {
    public final int roundingRadius;

    public RoundedCorners(int roundingRadius) {
        this.roundingRadius = roundingRadius;
    }
}
