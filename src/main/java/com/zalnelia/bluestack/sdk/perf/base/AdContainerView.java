/*
 * Wraps an ad response in a relative layout that starts impression tracking as soon as it is
 * built, unless the caller asks to override that setup. When the tracker reports an impression,
 * the view signals the measurement handler for non-VAST ads and then hands the tracker to the
 * optional viewability listener. Subclasses may add an ad-choice badge, and release detaches the
 * view and frees the tracker.
 */
package com.zalnelia.bluestack.sdk.perf.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.nativead.AdChoiceView;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.viewability.ImpressionTracker;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;

public abstract class AdContainerView extends RelativeLayout {

    private ViewabilityListener listener;

    public interface ViewabilityListener {
        void onManagerReady(ImpressionTracker impManager);
    }

    private RequestAdResponse adResponse;
    private ImpressionTracker impManager;

    public AdContainerView(Context context, RequestAdResponse ad, ViewabilityListener listener) {
        super(context);
        setup(ad, listener, false);
    }

    /**
     * When shouldOverride is true, only the response is stored: no listener and no tracker are
     * created, so no impression is ever reported and release finds no tracker to free.
     */
    private void setup(RequestAdResponse ad, ViewabilityListener listener, boolean shouldOverride) {
        adResponse = ad;
        if (!shouldOverride) {
            this.listener = listener;
            impManager = new ImpressionTracker(this, adResponse, getImpRequestedListener());
            impManager.resumeTracking();
        }
    }

    private void notifyImpression() {
        // VAST responses skip the view-level impression signal here, but the listener is still
        // handed the current tracker.
        if (!adResponse.isVast()) {
            OMHandler.getInstance().signalImpressionFor(this);
        }
        if (listener != null) {
            listener.onManagerReady(impManager);
        }
    }

    /**
     * The badge is added only when the response has a non-empty ad-choice image URL, and its
     * placement comes from the response's ad-choice position.
     */
    protected void addAdChoiceView() {
        if(adResponse != null && adResponse.getAdChoiceImageUrl() != null && !adResponse.getAdChoiceImageUrl().isEmpty())
            addView(new AdChoiceView(getContext(), adResponse.getAdChoiceImageUrl(), adResponse.getAdChoiceUrl()), PerfUtils.createLayoutParams(adResponse.getAdChoicePosition()));
    }

    private ImpressionTracker.ImpressionListener getImpRequestedListener() {
        return new ImpressionTracker.ImpressionListener() {
            @Override
            public void onImpressionRequested(View adView) {
                notifyImpression();
            }
        };
    }

    public void release() {
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Nulling the tracker after release makes a second call skip the tracker step.
        if (impManager != null) {
            impManager.release();
            impManager = null;
        }
    }

    public AdContainerView(Context context, RequestAdResponse ad, ViewabilityListener listener, boolean shouldOverride) {
        super(context);
        setup(ad, listener, shouldOverride);
    }
}
