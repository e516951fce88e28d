// Stand-in for AndroidX Media3 (media player library served only as an AAR): the size of the video being played.
package androidx.media3.common;

public final class VideoSize {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
