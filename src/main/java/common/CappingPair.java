package common;

/**
 * A placement's capping settings (from the config) with its running status.
 */
public class CappingPair<S, T> {
    public final S settings;
    public final T status;

    public CappingPair(S settings, T status) {
        this.settings = settings;
        this.status = status;
    }

    public static <S, T> CappingPair<S, T> of(S settings, T status) {
        return new CappingPair<>(settings, status);
    }
}
