/*
 * Single callback invoked to report an ad click to an implementer.
 */
package com.zalnelia.bluestack.listener;

public interface ClickListener {
    void onAdClicked();
}
