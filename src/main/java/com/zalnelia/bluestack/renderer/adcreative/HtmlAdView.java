/*
 * View wrapper that loads HTML with a base URL, reports through a listener and can be destroyed.
 */
package com.zalnelia.bluestack.renderer.adcreative;

import android.view.View;

public interface HtmlAdView {
    void setHTMLAdViewListener(HtmlAdViewListener listener);

    void loadData(String html, String baseUrl);

    View getView();

    void destroy();
}
