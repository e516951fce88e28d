/*
 * Picks one renderer for an ad response (VPAID, plain VAST, MRAID, video or an HTML container) and
 * adds it full-width to itself together with the ad-choice view. Renderer events are relayed to a
 * single AdListener. When suppressCallbacks is set, load and error callbacks are withheld but
 * clicks still pass. The VAST branches report loaded right after construction, and the others
 * report it from their renderer callbacks. release clears the listener before tearing down
 * whichever renderer exists, so teardown sends nothing to the owner.
 */
package com.zalnelia.bluestack.sdk.perf.thumbnail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.sdk.perf.vast.VastView;
import com.zalnelia.bluestack.sdk.perf.video.VideoAdView;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidAdContainer;

public class ThumbnailContentView extends AdContainerView {

    private MraidAdView mraidView;
    private com.zalnelia.bluestack.sdk.perf.view.AdContainerView htmlView;
    private VastView vastView;
    private VpaidAdContainer vpaidView;
    /**
     * Set for content built by a refresh; gates notifyLoaded and dispatchError but not
     * notifyClicked.
     */
    private boolean suppressCallbacks;
    private AdListener adListener;
    private RequestAdResponse response;
    private VideoAdView videoView;
    private int width;
    private int height;
    private int position;
    private int bottomMargin;
    private int rightMargin;

    /**
     * buildViews runs inside the constructor and reads the response immediately, so
     * requestAdResponse must be non-null when this is called.
     */
    public ThumbnailContentView(Context context, RequestAdResponse requestAdResponse,
                                AdListener listener, boolean suppress,
                                ViewabilityListener impressionListener, int width, int height,
                                int position, int rightMargin, int bottomMargin) {
        super(context, requestAdResponse, impressionListener);
        suppressCallbacks = suppress;
        adListener = listener;
        response = requestAdResponse;
        this.width = width;
        this.height = height;
        this.position = position;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        buildViews();
    }

    /**
     * type 1 is used for the MRAID view and any other value for the HTML view. An impression is
     * signalled only while the matching field is still non-null.
     */
    private com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener createViewabilityListener(int type) {
        return new com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener() {
            @Override
            public void onPageLoaded(View view) {
            }

            @Override
            public void onImpression(View view) {
                if (type == 1) {
                    if (mraidView != null) {
                        OMHandler.getInstance().signalImpressionFor(view);
                    }
                } else {
                    if (htmlView != null) {
                        OMHandler.getInstance().signalImpressionFor(view);
                    }
                }
            }
        };
    }

    /**
     * The renderer's message is wrapped in a plain Exception and sent with a null Ad;
     * ThumbnailAdView's adapter reports itself as the Ad when forwarding.
     */
    private void dispatchError(String message) {
        if (adListener != null && !suppressCallbacks) {
            adListener.onError(null, new Exception(message));
        }
    }

    /**
     * Used by both the video and HTML renderers; onAdCompleted, not onAdLoaded, is the event
     * reported as loaded.
     */
    private com.zalnelia.bluestack.sdk.perf.view.AdContainerView.AdEventListener createHtmlListener() {
        return new com.zalnelia.bluestack.sdk.perf.view.AdContainerView.AdEventListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdError(String message) {
                forwardError(message);
            }

            @Override
            public void onAdCompleted() {
                forwardLoaded();
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClicked() {
                forwardClick();
            }
        };
    }

    /**
     * Expand and open count as clicks, the same as onAdClicked.
     */
    private MraidAdView.MraidListener createMraidListener() {
        return new MraidAdView.MraidListener() {
            @Override
            public void onAdClicked() {
                forwardClick();
            }

            @Override
            public void onExpand() {
                forwardClick();
            }

            @Override
            public void onOpen() {
                forwardClick();
            }

            @Override
            public void onAdLoaded() {
                forwardLoaded();
            }

            @Override
            public void onAdError(String message) {
                forwardError(message);
            }

            @Override
            public void onAdShown() {
            }
        };
    }

    /**
     * Every VAST event is dropped; only the loaded notification sent from buildViews reaches the
     * listener for plain VAST.
     */
    private VastView.AdListener2 createVastListener() {
        return new VastView.AdListener2() {
            @Override
            public void onCompanionOpened() {

            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdError(Exception e) {

            }

            @Override
            public void onAdCompleted() {

            }

            @Override
            public void onAdClicked() {

            }
        };
    }

    /**
     * isVast is checked before MRAID, so a response that is both VAST and MRAID gets a VAST
     * renderer. Non-VAST responses go to MRAID, then to video if the format is VIDEO, and to the
     * HTML container otherwise, so exactly one renderer is created.
     */
    private void buildViews() {
        setBackgroundColor(response.getBackground());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        if (!response.isVast()) {
            if (response.isMraid()) {
                mraidView = new MraidAdView(
                        getContext(),
                        response,
                        createViewabilityListener(1),
                        createMraidListener(),
                        null,
                        PlacementType.INLINE,
                        true
                );
                addView(mraidView, layoutParams);
            } else {
                if (response.getFormat() == AdFormat.VIDEO) {
                    videoView = new VideoAdView(
                            getContext(),
                            response,
                            createHtmlListener()
                    );
                    addView(videoView, layoutParams);
                } else {
                    htmlView = new com.zalnelia.bluestack.sdk.perf.view.AdContainerView(
                            getContext(),
                            response,
                            createViewabilityListener(2),
                            createHtmlListener(),
                            width,
                            height,
                            true
                    );
                    addView(htmlView, layoutParams);
                }
            }
        } else {
            if (response.getVastConfiguration().getMediaFile().isVpaid()) {
                // The owner's listener is handed over directly, so callbacks from this renderer
                // are not filtered by suppressCallbacks.
                vpaidView = new VpaidAdContainer(getContext(), response, null, adListener, null);
                addView(vpaidView, layoutParams);
            } else {
                vastView = new VastView(
                        getContext(),
                        response,
                        createVastListener(),
                        false,
                        true,
                        width,
                        height,
                        position,
                        rightMargin,
                        bottomMargin
                );
                addView(vastView, layoutParams);
            }
            // Both VAST branches report loaded as soon as the renderer is built, without waiting
            // for any callback.
            notifyLoaded();
        }
        // Runs after whichever renderer was added, so every ad type gets the ad-choice view.
        addAdChoiceView();
    }

    private void forwardClick() {
        notifyClicked();
    }

    private void forwardLoaded() {
        notifyLoaded();
    }

    private void forwardError(String message) {
        dispatchError(message);
    }

    private void notifyClicked() {
        if (adListener != null) {
            adListener.onAdClicked(null);
        }
    }

    private void notifyLoaded() {
        if (adListener != null && !suppressCallbacks) {
            adListener.onAdLoaded(null);
        }
    }

    /**
     * The listener is cleared first so renderer teardown cannot call back into the owner; MRAID,
     * HTML and VPAID share one if/else chain and video and VAST are checked on their own, which
     * covers whichever single renderer buildViews created.
     */
    @Override
    public void release() {
        adListener = null;
        if (mraidView != null) {
            mraidView.release();
            mraidView = null;
        } else if (htmlView != null) {
            htmlView.release();
            htmlView = null;
        } else if (vpaidView != null) {
            vpaidView.onVpaidFinished();
            vpaidView = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        if (vastView != null) {
            vastView.release();
            vastView = null;
        }
        super.release();
    }
}
