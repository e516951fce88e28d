/*
 * Holds one full-screen ad and drives it from display to teardown, choosing a path by the kind of
 * holder passed to show. An AdListenerHolder makes the ad render on the main thread through a
 * FullScreenAd built from a VAST or non-VAST creative. An AdIdHolder instead builds an
 * AdPresenter, loads it and parks it in the process-wide presenter store under its ad id. show
 * also arms a one-shot timer from the response's expire value that sets the expired flag, and
 * destroy cancels that timer and tears down whichever of the renderer or stored presenter exists.
 */
package com.zalnelia.bluestack.sdk.perf;

import android.content.Context;

import com.zalnelia.bluestack.DependencyProvider;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenter;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterFactory;
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterStore;
import com.zalnelia.bluestack.renderer.om.OmEventHandler;
import com.zalnelia.bluestack.renderer.om.OmHandlerFactory;
import com.zalnelia.bluestack.renderer.fullscreen.FullScreenAd;
import com.zalnelia.bluestack.renderer.AdCreativeModel;
import com.zalnelia.bluestack.renderer.vast.config.VastLayoutConfig;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdRendererFactory;
import com.zalnelia.bluestack.sdk.perf.util.MacroSubstitutor;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.util.DebugLog;
import com.zalnelia.bluestack.util.DelayedTaskScheduler;
import com.zalnelia.bluestack.util.MainThreadUtils;

public class InterstitialAd2 {

    /**
     * Shared by every instance; presenters are put here by ad id in loadPresenter and taken out
     * again in destroy.
     */
    private final static AdPresenterStore presenterStore = DependencyProvider.INSTANCE.getAdPresenterStore();

    /**
     * Stays empty until loadPresenter runs; destroy uses it as the store key when no renderer
     * exists.
     */
    private String adId = "";
    private FullScreenAd renderer;
    private boolean expired;
    private boolean shown = false;
    private DelayedTaskScheduler expireTimer;

    /**
     * Picks the creative by response type. VAST responses get a VAST renderer with a default
     * layout config and both boolean options off; others get a renderer for the holder's placement
     * type. Both use a macro substitutor bound to the same response.
     */
    private AdCreativeModel createRenderer(Context context, AdListenerHolder listenerHolder) {
        final RequestAdResponse adResponse = listenerHolder.getAdResponse();

        if (adResponse.isVast()) {
            VastLayoutConfig config = new VastLayoutConfig();
            return AdRendererFactory.createVastAdRenderer(adResponse, new MacroSubstitutor(adResponse),
                    listenerHolder.getRenderer(), config, false, false);
        } else {
            return AdRendererFactory.createAdRenderer(
                    context,
                    adResponse,
                    listenerHolder.getPlacementType(),
                    new MacroSubstitutor(adResponse),
                    listenerHolder.getRenderer());
        }
    }

    private void renderAd(Context activityContext, AdListenerHolder listenerHolder) {
        AdCreativeModel mediaRenderer = createRenderer(activityContext, listenerHolder);
        // Open Measurement handling is attached only to non-VAST creatives; for VAST the handler
        // stays null.
        OmEventHandler omEventHandler = null;
        if (!listenerHolder.getAdResponse().isVast()) {
            omEventHandler = OmHandlerFactory.createOmHandler(activityContext, listenerHolder.getAdResponse().getOmScript(), mediaRenderer, OMHandler.getInstance());
        }
        this.renderer = new FullScreenAd(activityContext, mediaRenderer, omEventHandler);
        // The holder's listener is registered before start, so it is already in place once the
        // renderer begins.
        this.renderer.addEventListener(listenerHolder.getAdCreativeEventListener());
        this.renderer.start();

    }

    private void onExpired() {
        this.expired = true;
        DebugLog.d("InterstitialAd", "InterstitialAd is expired");
    }

    public static InterstitialAd2 create() {
        return new InterstitialAd2();
    }

    /**
     * Cancels expiry first. It then releases the renderer if rendering happened; otherwise it
     * removes and destroys any presenter stored under adId.
     */
    public void destroy() {
        if (this.expireTimer != null) {
            this.expireTimer.cancel();
        }

        this.expireTimer = null;

        FullScreenAd renderer = this.renderer;
        if (renderer != null) {
            renderer.destroy();
            this.renderer = null;
        } else {

            AdPresenter presenter = presenterStore.remove(this.adId);
            if (presenter != null) {
                presenter.destroy();
            }
        }
    }

    /**
     * Stops the expiry timer so the ad can no longer be marked expired, then asks the existing
     * renderer to show in the given context. Because rendering is posted to the main thread, the
     * renderer may still be null right after show.
     */
    public void detach(Context activityContext) {
        if (this.expireTimer != null) {
            this.expireTimer.cancel();
            this.expireTimer = null;
        }
        FullScreenAd renderer = this.renderer;
        if (renderer != null) {
            renderer.show(activityContext);
        }
    }

    /**
     * Any holder that is not an AdListenerHolder is cast to AdIdHolder, so another holder type
     * throws ClassCastException. shown is set right after dispatch, before the posted render has
     * run.
     */
    public void show(Context activityContext, BaseAdHolder holder) {
        if (holder instanceof AdListenerHolder) {
            postRenderAd(activityContext, (AdListenerHolder) holder);
        } else {
            AdIdHolder bHolder = (AdIdHolder) holder;
            loadPresenter(activityContext, bHolder);
        }

        shown = true;

        // Expire is in seconds: 30 schedules onExpired after 30 * 1000 = 30000 ms. Zero or a
        // negative value means the ad never expires.
        if (holder.getAdResponse().getExpire() > 0L) {
            this.expireTimer = DelayedTaskScheduler.getInstance();
            this.expireTimer.schedule(holder.getAdResponse().getExpire() * 1000L, () -> onExpired());
        }
    }

    /**
     * adId is recorded even when the factory returns null; in that case nothing is loaded or
     * stored.
     */
    public void loadPresenter(Context activityContext, AdIdHolder holder) {
        this.adId = holder.getAdId();
        AdPresenter adPresenter = AdPresenterFactory.createAdPresenter(activityContext, holder.getAdResponse());
        if (adPresenter != null) {
            adPresenter.load(activityContext, holder.getAdResponse());
            presenterStore.store(this.adId, adPresenter);
        }
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * renderAd builds views, so it is posted to the main thread, and the renderer field stays null
     * until that task runs.
     */
    public void postRenderAd(Context activityContext, AdListenerHolder listenerHolder) {
        MainThreadUtils.runOnMainThread(activityContext, () -> {
            renderAd(activityContext, listenerHolder);
        });
    }

    public boolean wasShown() {
        return shown;
    }
}
