// Stand-in for Glide (image loading library served only as an AAR): the animation to show an image with.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
