/*
 * An AdCreative that also exposes an explicit start call.
 */
package com.zalnelia.bluestack.renderer.adcreative;

public interface StartableAdCreative extends AdCreative {
    
    void start();
}
