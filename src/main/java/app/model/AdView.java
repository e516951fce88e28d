package app.model;

/**
 * The kinds of ad view a log message can concern.
 */
public final class AdView {
    private AdView() {
    }

    public enum AdViewType {
        NATIVE,
        WEBVIEW
    }
}
