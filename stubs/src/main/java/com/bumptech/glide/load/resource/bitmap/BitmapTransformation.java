// Stand-in for Glide (image loading library served only as an AAR): a transformation of a loaded bitmap.
package com.bumptech.glide.load.resource.bitmap;

public abstract class BitmapTransformation {
}
