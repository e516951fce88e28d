/*
 * Shows one interstitial ad inside InterstitialAdActivity by choosing a view from the
 * RequestAdResponse and relaying that view's events to a single AdListener. The constructor only
 * stores its arguments and posts buildAdView to the main looper. buildAdView picks MRAID, native
 * video or a web container for non-VAST responses, and a VPAID container or VAST player for VAST
 * ones, adds it full screen and lays an AdChoice badge over it. Each per-type listener maps its
 * callbacks onto the notify helpers, which call the AdListener with a null Ad. destroy clears the
 * listener, releases whichever view was built and detaches the layout.
 */
package com.zalnelia.bluestack.sdk.perf.interstitial;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView;
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView.MraidListener;
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView.MraidOptions;
import com.zalnelia.bluestack.sdk.perf.nativead.AdChoiceView;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.util.ScreenCorner;
import com.zalnelia.bluestack.sdk.perf.video.VideoAdView;
import com.zalnelia.bluestack.sdk.perf.view.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.view.AdContainerView.AdEventListener;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;
import com.zalnelia.bluestack.sdk.perf.vast.VastView;
import com.zalnelia.bluestack.sdk.perf.vast.VastView.AdListener2;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidAdContainer;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidFinishListener;

public class InterstitialAdLayout extends RelativeLayout {

    /**
     * Handed to the MRAID, web and VPAID views when they are built; the VAST and native video
     * views do not receive it.
     */
    private final ViewabilityListener viewabilityTracker;
    /**
     * buildAdView sets at most one of the five view fields, and destroy relies on that when it
     * releases the first non-null one.
     */
    private MraidAdView mraidView;
    private AdContainerView webAdView;
    private VastView vastView;
    private Context context;
    private AdListener listener;
    private VideoAdView videoView;
    private VpaidAdContainer vpaidView;
    /**
     * Despite its name this holds MraidOptions, which is forwarded unchanged to MraidAdView.
     */
    private MraidOptions mraidListener;
    private VpaidFinishListener vpaidOptions;
    /**
     * A null response makes buildAdView report an error instead of adding any view.
     */
    private RequestAdResponse response;


    /**
     * The activity doubles as the view's context, and closeActivity later casts getContext back to
     * InterstitialAdActivity, so this layout must not be created with any other context.
     */
    public InterstitialAdLayout (InterstitialAdActivity context, RequestAdResponse response,
                                 AdListener listener, MraidOptions mraidListener,
                                 ViewabilityListener viewabilityTracker, VpaidFinishListener vpaidOptions) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.vpaidOptions = vpaidOptions;
        this.mraidListener = mraidListener;
        this.viewabilityTracker = viewabilityTracker;

        this.response = response;

        // the ad view is built on the main thread
        Handler handler = new Handler(this.context.getMainLooper());
        // Handler.post queues the build even when the caller is already on the main thread, so
        // every view field is still null when the constructor returns; a destroy that runs before
        // the queued build finds nothing to release.
        handler.post(new Runnable() {
            @Override
            public void run() {
                buildAdView();
            }
        });



    }

    /**
     * Adds the badge only when the response carries a non-empty image URL; a missing click URL is
     * passed as null and a missing position falls back to the bottom-right corner.
     */
    private void addAdChoice() {
        if (response != null && response.getAdChoiceImageUrl() != null && !response.getAdChoiceImageUrl().isEmpty()) {
            AdChoiceView AdChoiceView;

            if (response.getAdChoiceUrl() != null) {
                AdChoiceView = new AdChoiceView(context, response.getAdChoiceImageUrl(), response.getAdChoiceUrl());
            } else {
                AdChoiceView = new AdChoiceView(context, response.getAdChoiceImageUrl(), null);
            }

            if (response.getAdChoicePosition() != null) {
                this.addView(AdChoiceView, PerfUtils.createLayoutParams(response.getAdChoicePosition()));
            } else {
                this.addView(AdChoiceView, PerfUtils.createLayoutParams(ScreenCorner.BOTTOMRIGHT));
            }

        }

    }

    /**
     * Wraps the text in a plain Exception before reporting it.
     */
    private void notifyError(String message) {
        if (listener != null) {
            listener.onError(null, new Exception(message));
        }
    }

    /**
     * Ends the hosting activity; depends on the context being an InterstitialAdActivity, as the
     * constructor requires.
     */
    private void closeActivity() {
        InterstitialAdActivity interstitial = (InterstitialAdActivity) getContext();
        interstitial.finish();
    }

    /**
     * Maps web container events one to one onto the notify helpers; onAdShown is ignored, so shown
     * is never reported for web ads.
     */
    private AdEventListener createWebAdListener() {
        return new AdEventListener() {
            @Override
            public void onAdError (String message) {
                notifyError(message);
            }

            @Override
            public void onAdLoaded () {
                notifyLoaded();
            }

            @Override
            public void onAdClicked () {
                notifyClicked();
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdCompleted () {
                notifyCompleted();
            }
        };
    }

    /**
     * Every interaction the MRAID view reports, including expand and resize, counts as a click;
     * onClose finishes the activity rather than notifying the listener.
     */
    private MraidListener createMraidListener() {
        return new MraidListener() {
            @Override
            public void onError(String message) {
                notifyError(message);
            }

            @Override
            public void onLoaded() {
                notifyLoaded();
            }

            @Override
            public void onClicked() {
                notifyClicked();
            }

            @Override
            public void onExpanded() {
                notifyClicked();
            }

            @Override
            public void onResized() {
                notifyClicked();
            }


            @Override
            public void onClose() {
                closeActivity();
            }

        };
    }

    /**
     * An opened companion counts as a click; errors arrive as exceptions and are flattened with
     * toString, which puts the exception class name before the message.
     */
    private AdListener2 createVastListener() {
        return new AdListener2() {
            @Override
            public void onCompanionOpened() {
                notifyClicked();
            }

            @Override
            public void onAdClicked () {
                notifyClicked();
            }

            @Override
            public void onAdShown () {
                notifyShown();
            }

            @Override
            public void onAdCompleted () {
                notifyCompleted();
            }

            @Override
            public void onAdError (Exception exception) {
                notifyError(exception.toString());

            }
        };
    }

    /**
     * Native video reports its prepared player as onAdCompleted and the end of the video as
     * onAdLoaded; the end completes the ad. The other events go to the matching notify helper.
     */
    private AdEventListener createVideoListener() {
        return new AdEventListener() {
            @Override
            public void onAdError(String message) {
                notifyError(message);
            }

            @Override
            public void onAdLoaded() {
                notifyCompleted();
            }

            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onAdShown() {
                notifyShown();
            }

            @Override
            public void onAdCompleted() {
                notifyLoaded();
            }
        };
    }

    /**
     * The background color is set first so it shows behind the ad view. Non-VAST responses take
     * MRAID if flagged, else native video for AdFormat.VIDEO, else the web container; VAST
     * responses take the VPAID container when the media file says so, else the VAST player. Each
     * view fills the layout.
     */
    private void buildAdView() {
        if (response != null) {

            this.setBackgroundColor(response.getBackground());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (!response.isVast()) {
                if (response.isMraid()) {
                    mraidView = new MraidAdView(getContext(), response, viewabilityTracker, createMraidListener(), mraidListener, PlacementType.INTERSTITIAL);
                    addView(mraidView, layoutParams);
                } else if (response.getFormat() == AdFormat.VIDEO) {
                    videoView = new VideoAdView(getContext(), response, createVideoListener());
                    addView(videoView, layoutParams);
                } else {
                    webAdView = new AdContainerView(getContext(), response, viewabilityTracker, createWebAdListener());
                    addView(webAdView, layoutParams);
                }

            } else {
                if (response.getVastConfiguration().getMediaFile().isVpaid()) {
                    // VPAID gets the AdListener itself rather than a wrapper, so its events skip
                    // the notify helpers here, and clearing the listener field in destroy leaves
                    // the reference it was given untouched.
                    vpaidView = new VpaidAdContainer(getContext(), response, vpaidOptions, listener, viewabilityTracker);
                    addView(vpaidView, layoutParams);
                } else {
                    vastView = new VastView(getContext(), response, createVastListener());
                    addView(vastView, layoutParams);
                }

            }

            // Added after the ad view so the badge is drawn above it.
            addAdChoice();
        } else {
            notifyError("Ad Response is Null");
        }
    }

    /**
     * This and the three helpers below pass a null Ad and do nothing once destroy has cleared the
     * listener.
     */
    private void notifyCompleted() {
        if (listener != null) {
            listener.notfiyAdCompleted(null);
        }
    }

    private void notifyClicked() {
        if (listener != null) {
            listener.onAdClicked(null);
        }
    }

    private void notifyLoaded() {
        if (listener != null) {
            listener.onAdLoaded(null);
        }
    }

    private void notifyShown() {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    /**
     * Clears the listener first so callbacks routed through the notify helpers during release are
     * dropped. The else-if chain releases only the first non-null view, matching buildAdView
     * setting one; VPAID is ended through onVpaidFinished instead of release. The layout then
     * removes itself from its parent, if it has one.
     */
    public void destroy() {
        this.listener = null;
        if (mraidView != null) {
            mraidView.release();
            mraidView = null;
        } else if (webAdView != null) {
            webAdView.release();
            webAdView = null;
        } else if (vastView != null) {
            vastView.release();
            vastView = null;
        } else if (vpaidView != null) {
            vpaidView.onVpaidFinished();
            vpaidView = null;
        } else if (videoView != null) {
            videoView.release();
            videoView = null;
        }

        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
