/*
 * Container that renders one ad response inline in a banner and turns renderer events into
 * AdListener callbacks. The constructor only stores state and, for HTML responses, creates an
 * impression handler. The child view is built later in a task posted to the main looper, which
 * picks a VPAID container, VAST view, video view or HTML renderer by response type. HTML creatives
 * report back through onViewReady and onRenderResult. suppressCallbacks silences load and error
 * notices but not clicks, and release tears down the children and nulls the listener.
 */
package com.zalnelia.bluestack.sdk.perf.banner;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.renderer.AdCreativeEvent;
import com.zalnelia.bluestack.renderer.AdCreativeModel;
import com.zalnelia.bluestack.renderer.ClickEvent;
import com.zalnelia.bluestack.renderer.ExtendedRenderListener;
import com.zalnelia.bluestack.renderer.SourcedAdCreative;
import com.zalnelia.bluestack.renderer.AdLoadErrorEvent;
import com.zalnelia.bluestack.renderer.ViewabilityAdCreative;
import com.zalnelia.bluestack.renderer.adcreative.ViewCallback;
import com.zalnelia.bluestack.renderer.InlineAdCreativeRenderer;
import com.zalnelia.bluestack.renderer.om.OmHandlerFactory;
import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.AdType;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.sdk.perf.util.AdImpressionHandler;
import com.zalnelia.bluestack.sdk.perf.util.AdPreferences;
import com.zalnelia.bluestack.sdk.perf.util.AdRendererFactory;
import com.zalnelia.bluestack.sdk.perf.util.ImpressionWebView;
import com.zalnelia.bluestack.sdk.perf.util.MacroSubstitutor;
import com.zalnelia.bluestack.sdk.perf.util.UrlLauncher;
import com.zalnelia.bluestack.sdk.perf.video.VideoAdView;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.sdk.perf.vast.VastView;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidAdContainer;
import com.zalnelia.bluestack.util.DebugLog;

public class BannerContentView extends AdContainerView implements ViewCallback, ExtendedRenderListener {

    private AdImpressionHandler adTracker;
    private AdListener adListener;
    private boolean suppressCallbacks;
    private MraidAdView mraidView;
    private com.zalnelia.bluestack.sdk.perf.view.AdContainerView webView;
    private VideoAdView videoView;
    private VastView vastView;
    private VpaidAdContainer vpaidView;
    private RequestAdResponse adResponse2;
    private InlineAdCreativeRenderer mediaRenderer;

    private static final String TAG = "a";

    /**
     * Both regular and MRAID HTML count. The result sets the parent's HTML flag and decides
     * whether an impression handler is created.
     */
    public static boolean isHtmlResponse(RequestAdResponse adResponse) {
        return (adResponse.isRegularHTMLAd() || adResponse.isMraidHTMLAd());
    }

    public BannerContentView(Context context, RequestAdResponse adResponse, AdListener adListener,
                             boolean suppressCallbacks, ViewabilityListener impressionListener) {
        super(context, adResponse, impressionListener, isHtmlResponse(adResponse));
        this.suppressCallbacks = suppressCallbacks;
        this.adListener = adListener;
        this.adResponse2 = adResponse;
        if (isHtmlResponse(adResponse))
            this.adTracker = new AdImpressionHandler(context, adResponse, new AdPreferences(context), new ImpressionWebView(context));
        // Layout is deferred through a main-looper post, so no child view exists when the
        // constructor returns; any exception from posting is swallowed.
        try {
            new Handler(context.getMainLooper()).post(new Runnable() {


                @Override
                public void run() {
                    layoutContent();
                }
            });
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * The listener receives a null ad, and errors are dropped while callbacks are suppressed.
     */
    private void notifyListenerError(String errorMsg) {
        if (adListener != null && !this.suppressCallbacks) {
            adListener.onError(null, new Exception(errorMsg));
        }
    }

    /**
     * Listener for the video view: completion, not load, is what reports the ad as loaded to the
     * banner's listener.
     */
    private com.zalnelia.bluestack.sdk.perf.view.AdContainerView.AdEventListener createViewListener() {
        return new com.zalnelia.bluestack.sdk.perf.view.AdContainerView.AdEventListener() {
            @Override
            public void onAdError(String s) {
                notifyListenerError(s);
            }

            @Override
            public void onAdLoaded() {
                DebugLog.d(BannerContentView.TAG, "Regular HTML banner Ad completed");
            }

            @Override
            public void onAdCompleted() {
                notifyAdLoaded();
            }

            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdShown() {
                DebugLog.d(BannerContentView.TAG, "Regular HTML banner Ad shown");
            }
        };
    }

    private VastView.AdListener2 createVastListener() {
        return new VastView.AdListener2() {
            @Override
            public void onAdCompleted() {

            }

            @Override
            public void onAdError(Exception exception) {

            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onCompanionOpened() {

            }
        };
    }

    /**
     * VAST is checked first, with VPAID media inside it. Non-VAST MRAID and plain HTML both go
     * through renderHtml, and only non-MRAID video gets a VideoAdView. VAST and VPAID report
     * loaded as soon as they are added, while the HTML path waits for a render event; the
     * ad-choice view is added after every branch.
     */
    private void layoutContent() {
        int background = adResponse2.getBackground();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        setBackgroundColor(background);
        if (!this.adResponse2.isVast()) {
            if (adResponse2.isMraid()) {
                this.renderHtml();
            } else if (adResponse2.getFormat() == AdFormat.VIDEO) {
                this.videoView = new VideoAdView(this.getContext(), this.adResponse2, this.createViewListener());
                this.addView(videoView, layoutParams);
            } else {
                renderHtml();
            }
        } else {
            if (this.adResponse2.getVastConfiguration().getMediaFile().isVpaid()) {
                this.vpaidView = new VpaidAdContainer(this.getContext(), this.adResponse2, null, this.adListener, null);
                this.addView(this.vpaidView, layoutParams);
            } else {
                this.vastView = new VastView(this.getContext(), this.adResponse2, this.createVastListener());
                this.addView(this.vastView, layoutParams);
            }
            this.notifyAdLoaded();
        }
        addAdChoiceView();
    }

    private void notifyAdClicked() {
        if (adListener != null) {
            adListener.onAdClicked(null);
        }
    }

    private void notifyAdLoaded() {
        if (adListener != null && !this.suppressCallbacks) {
            adListener.onAdLoaded(null);
        }
    }

    /**
     * Builds an inline HTML creative with OM tracking and registers this view for its events
     * before starting it. renderInto receives this view, which as a ViewCallback adds any view
     * handed to onViewReady.
     */
    private void renderHtml() {
        AdCreativeModel htmlRenderer = AdRendererFactory.createAdRenderer(this.getContext(), this.adResponse2,
                PlacementType.INLINE, new MacroSubstitutor(adResponse2), null);
        this.mediaRenderer = new InlineAdCreativeRenderer(
                this.getContext(), htmlRenderer, OmHandlerFactory.createOmTracker(this.getContext(),
                adResponse2.getOmScript(), htmlRenderer, OMHandler.getInstance()));

        this.mediaRenderer.addEventListener(this);
        this.mediaRenderer.start();
        this.mediaRenderer.renderInto(this);
    }

    @Override
    public void onViewReady(View view) {
        // The creative's view fills the whole container.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        addView(view, layoutParams);
    }

    /**
     * The listener is cleared first, so no callback fires during teardown; the parent's release
     * runs last.
     */
    @Override
    public void release() {
        this.adListener = null;
        if (this.mraidView != null) {
            this.mraidView.destroy();
            this.mraidView = null;
        } else {
            if (this.webView != null) {
                this.webView.release();
                this.webView = null;
            } else if (this.vpaidView != null) {
                this.vpaidView.onVpaidFinished();
                this.vpaidView = null;
            }
        }
        if (this.videoView != null) {
            this.videoView.release();
            this.videoView = null;
        }
        if (this.vastView != null) {
            this.vastView.release();
            this.vastView = null;
        }
        if (this.adTracker != null) {
            this.adTracker.release();
            this.adTracker = null;
        }

        if (this.mediaRenderer != null) {
            this.mediaRenderer.destroy();
            this.mediaRenderer = null;
        }

        super.release();
    }

    /**
     * Sourced creatives count as loaded, and load errors forward the exception message.
     * Viewability events record a banner impression only when a handler exists, which happens for
     * HTML responses. Clicks open the URL with macros substituted, using the response's click
     * type, before notifying the listener. Unknown events are only logged.
     */
    @Override
    public void onRenderResult(AdCreativeEvent event) {
        if (event instanceof SourcedAdCreative) {
            notifyAdLoaded();
        } else if (event instanceof AdLoadErrorEvent) {
            notifyListenerError(((AdLoadErrorEvent) event).getException().getMessage());
        } else if (event instanceof ViewabilityAdCreative) {
            if (this.adTracker != null) {
                ViewabilityAdCreative model = (ViewabilityAdCreative) event;
                this.adTracker.trackImpression(AdType.BANNER, model);
            }
        } else if (event instanceof ClickEvent) {
            UrlLauncher urlHandler = new UrlLauncher(new MacroSubstitutor(adResponse2));
            urlHandler.launchUrl(getContext(), ((ClickEvent) event).getClickUrl(), adResponse2.getClicktype());
            notifyAdClicked();
        } else {
            DebugLog.d(TAG, "Received unknown event: " + event);
        }
    }
}
