/*
 * Concrete VPAID player view that feeds the ad response's content into the player and listens to
 * its own state changes. It translates each AdEventType into one VpaidEventListener call. Error,
 * cancellation and a session that never started all become onError, and other event types are
 * ignored.
 */
package com.zalnelia.bluestack.sdk.perf.vpaid;

import android.content.Context;

import com.zalnelia.bluestack.sdk.perf.global.GlobalConfig.AdEventType;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;

public class VpaidAdView extends VpaidPlayerView implements VpaidPlayerView.VpaidStateListener {
    VpaidEventListener eventListener;
    private RequestAdResponse adResponse;

    public VpaidAdView(Context context,RequestAdResponse requestAdResponse, VpaidEventListener vpaidEventListener, ViewabilityListener viewabilityListener) {
        super(context);
        this.adResponse = requestAdResponse;
        this.eventListener = vpaidEventListener;
        // The response's content URL is stored as the VAST contents the page reads through the
        // bridge; it and the state listener are set before the web view is created.
        setVastXMLContents(adResponse.getContentUrl());
        setVPAIDAdStateListener(this);
        setupWebView(eventListener);
    }


    @Override
    public void onStateChanged(AdEventType adEventType) {
        switch (adEventType) {
            case video_start: {
                eventListener.onVideoStart();
            }
            break;
            case pause: {
                eventListener.onPause();
            }
            break;

            case stopped: {
                eventListener.onStopped();
            }
            break;
            case user_close: {
                eventListener.onUserClose();
            }
            break;
            case completed: {
                eventListener.onCompleted();
            }
            break;
            case error: {
                eventListener.onError();
            }
            break;
            case ad_session_not_started:{
                eventListener.onError();
            } break;
            case ad_session_in_progress:{
                eventListener.onInProgress();
            } break;
            case cancelled: {
                eventListener.onError();
            }
            break;

        }
    }
}
