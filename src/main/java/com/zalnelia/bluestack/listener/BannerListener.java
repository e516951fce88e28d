/*
 * Banner callbacks: a failure exception, a loaded View with an int, or a new Frame.
 */
package com.zalnelia.bluestack.listener;

import android.view.View;

import com.zalnelia.bluestack.util.Frame;

public interface BannerListener {
    void bannerDidFail(Exception exception);

    void bannerDidLoad(View view, int i);

    void bannerResize(Frame frame);
}
