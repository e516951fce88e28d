package com.zalnelia.bluestack;

/**
 * Display callbacks shared by the full-screen formats.
 */
public interface FullScreenAdListener {
    void onAdDisplayed();

    void onAdFailedToDisplay(Exception exception);

    void onAdDismissed();

    void onAdClicked();
}
