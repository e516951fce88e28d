// Stand-in for Glide (image loading library served only as an AAR): the centre-crop transformation.
package com.bumptech.glide.load.resource.bitmap;

public class CenterCrop extends BitmapTransformation {
}
