package unnamed;

/** Stand-in for the image-loading library's reason an image load failed. */
public class NativeAdRenderer {
    public enum FailType { IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN }

    private final FailType type;

    public NativeAdRenderer(FailType type) {
        this.type = type;
    }

    public FailType getType() {
        return type;
    }
}
