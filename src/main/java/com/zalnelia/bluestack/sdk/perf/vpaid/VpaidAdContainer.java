/*
 * Hosts one full-size VpaidAdView and turns its VPAID events into publisher callbacks. A video
 * start becomes onAdShownVpaid, and a clicked URL is opened with the response's click type and
 * reported as a click. User close and error both end the ad through the VpaidFinishListener, while
 * completion, progress, stop and pause produce no action.
 */
package com.zalnelia.bluestack.sdk.perf.vpaid;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;

public class VpaidAdContainer extends RelativeLayout {

    VpaidAdView adView;
    private AdListener adListener;
    private RequestAdResponse adResponse;
    private VpaidFinishListener vpaidListener;

    public VpaidAdContainer(Context context, RequestAdResponse requestAdResponse, VpaidFinishListener vpaidFinishListener, AdListener admobInterstitialListener, ViewabilityListener viewabilityListener) {
        super(context);
        this.adResponse = requestAdResponse;
        this.adListener = admobInterstitialListener;
        vpaidListener = vpaidFinishListener;
        // The callbacks must exist before the view is built, because the view hands them to its
        // web view setup inside its own constructor.
        adView = new VpaidAdView(context, adResponse, createCallbacks(), viewabilityListener);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(adView);
    }

    private VpaidEventListener createCallbacks() {
        return new VpaidEventListener() {
            @Override
            public void onVideoStart() {
                // A missing AdListener only skips this shown callback.
                AdListener listener = getAdListener();
                if (listener != null) {
                    listener.onAdShownVpaid();
                }
            }

            @Override
            public void onUserClose() {
                onVpaidFinished();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onUrlClicked(String url) {
                // Null or empty URLs are ignored; any other navigation from the player counts as a
                // click.
                if (url != null && !url.isEmpty()) {
                    PerfUtils.openUrl(url, adResponse.getClicktype(), getContext());
                    getAdListener().onAdClicked(null);
                }
            }

            @Override
            public void onError() {
                onVpaidFinished();
            }

            @Override
            public void onInProgress() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onPause() {

            }
        };

    }

    private AdListener getAdListener() {
        return adListener;
    }

    /**
     * Does nothing when no finish listener was given; the close and error callbacks both end up
     * here.
     */
    public void onVpaidFinished() {
        if (vpaidListener != null) {
            vpaidListener.onFinished();
        }
    }
}
