package com.zalnelia.bluestack.adsession;

/**
 * Listener notified of the OM events an ad session can generate.
 */
public interface AdSessionListener {
    /**
     * Notify the occurrence of an OM event.
     * @param adSessionEvent The occurred OM AdSession event.
     */
    void onAdSessionEvent(AdSessionEvent adSessionEvent);
}
