package ad.response

/**
 * The constants are listed in the order an ad moves through while loading and showing.
 */
enum class AdState {
    /** Not available. Needs to be loaded. */
    NOT_AVAILABLE,
    /** Loading. */
    LOADING,
    /** Loaded. Ready to be shown. */
    READY,
    /** Showing. */
    SHOWING,
}
