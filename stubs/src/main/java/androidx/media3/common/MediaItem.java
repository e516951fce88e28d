// Stand-in for AndroidX Media3 (media player library served only as an AAR): a piece of media, by its URI.
package androidx.media3.common;

public final class MediaItem {
    public final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MediaItem && String.valueOf(uri).equals(String.valueOf(((MediaItem) other).uri));
    }

    @Override
    public int hashCode() {
        return String.valueOf(uri).hashCode();
    }

    @Override
    public String toString() {
        return "MediaItem{" + uri + "}";
    }
}
