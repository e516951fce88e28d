/*
 * Pairs each VAST error with its numeric code, a readable message and a level, exposed through
 * getters; both errors shown use level 2.
 */
package app.vast;

/**
 * VAST error codes sent to an ad's error pixels and remote log.
 */
public enum VastError {
    VAST_LINEAR_ERROR_GENERAL(400, "General linear error", 2),
    VAST_LINEAR_ERROR_MEDIA_FETCH_TIMEOUT(402, "Timeout of media file URI", 2);

    private final int code;
    private final String message;
    private final int level;

    VastError(int code, String message, int level) {
        this.code = code;
        this.message = message;
        this.level = level;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getLevel() {
        return level;
    }
}
