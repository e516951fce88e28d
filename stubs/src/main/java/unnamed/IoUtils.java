package unnamed;

/** Stand-in for the image-loading library's stream helpers: only the copy listener is used. */
public final class IoUtils {
    public interface CopyListener {
        boolean onBytesCopied(int current, int total);
    }
}
