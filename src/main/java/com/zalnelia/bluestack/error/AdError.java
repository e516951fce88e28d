/*
 * Base exception for ad failures that also carries an integer code; each subclass overrides
 * getErrorCode to return one of the constants below, while a plain AdError reports
 * UNDEFINED_ERROR.
 */
package com.zalnelia.bluestack.error;

public class AdError extends Exception {

    /**
     * Constructor
     *
     * @param message error description
     */
    public AdError(String message) {
        super(message);
    }

    /**
     * Returns the code of this error.
     *
     * @return an integer representing the cured error.
     */
    public int getErrorCode() {
        // Any AdError whose subclass does not override this gets -1, which sets an uncategorised
        // failure apart from codes 0 to 14.
        return UNDEFINED_ERROR;
    }

    public static final int WRONG_PLACEMENT_ERROR = 0;
    public static final int NO_INTERNET_ERROR = 1;
    public static final int SDK_UNINITIALIZED_ERROR = 2;
    public static final int CAPPED_REQUEST_ERROR = 3;
    public static final int LOCKED_PLACEMENT_ERROR = 4;
    public static final int BUSY_FACTORY_ERROR = 5;
    /**
     * No constant holds 6, so the codes run 0 to 5 and then 7 to 14.
     */
    public static final int NO_AD_ERROR = 7;
    public static final int INTERSTITIAL_COOLDOWN_ERROR = 8;
    public static final int INTERSTITIAL_ALREADY_SHOWN_ERROR = 9;
    public static final int TIME_OUT_ERROR = 10;
    public static final int ADAPTER_NOT_FOUND_ERROR = 11;
    public static final int BLOCKED_BY_GDPR = 12;
    public static final int AD_EXPIRED = 13;
    public static final int NO_ADAPTER_FOUND_FOR_PLACEMENT_ID = 14;
    public static final int UNDEFINED_ERROR = -1;

}
