/*
 * Callbacks reporting a Criteo banner click, a failure exception, or a loaded View.
 */
package com.zalnelia.bluestack.listener;

import android.view.View;

public interface CriteoBannerListener {
    void bannerCriteoDidClicked();

    void bannerCriteoDidFail(Exception exception);

    void bannerCriteoDidLoad(View view);
}
