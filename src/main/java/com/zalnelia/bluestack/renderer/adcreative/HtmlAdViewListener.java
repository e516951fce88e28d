package com.zalnelia.bluestack.renderer.adcreative;

public interface HtmlAdViewListener {
    void onError(Exception exc);

    /**
     * The success callback receives a URL string, not the view.
     */
    void onLoaded(String url);

    void onPageReady();
}
