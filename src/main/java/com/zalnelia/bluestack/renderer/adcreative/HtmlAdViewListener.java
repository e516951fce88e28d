package com.zalnelia.bluestack.renderer.adcreative;

public interface HtmlAdViewListener {
    void onError(Exception exc);

    /**
     * The click callback receives the URL of the touched link, or null.
     */
    void onClicked(String url);

    void onPageReady();
}
