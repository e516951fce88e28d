package com.zalnelia.bluestack.trackings;

/**
 * Base for tracking adapters; the handler forwards consent changes through setConsent.
 */
public abstract class Tracking{

  abstract void setConsent(boolean value);
}
