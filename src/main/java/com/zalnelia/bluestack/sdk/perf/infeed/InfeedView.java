/*
 * Hosts one in-feed creative chosen from a RequestAdResponse. After construction, setupLayout is
 * posted to the main looper. It adds an MRAID, video, banner, VAST or VPAID child and the
 * ad-choice view, and it starts parallax when the template is "parallax". Each child's callbacks
 * become loaded, clicked or error calls on the InfeedListener, always with a null Ad. In parallax
 * mode, onMeasure sizes the view to the decor height minus a top margin. A pre-draw listener then
 * moves every child on each frame so it stays centred in the visible content area. release tears
 * down the child, removes that listener and detaches the view.
 */
package com.zalnelia.bluestack.sdk.perf.infeed;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalnelia.bluestack.global.Constants;
import com.zalnelia.bluestack.sdk.perf.base.AdContainerView;
import com.zalnelia.bluestack.sdk.perf.listener.Ad;
import com.zalnelia.bluestack.sdk.perf.listener.AdListener;
import com.zalnelia.bluestack.sdk.perf.listener.InfeedListener;
import com.zalnelia.bluestack.sdk.perf.mraid.MraidAdView;
import com.zalnelia.bluestack.sdk.perf.parallax.ParallaxViewUtils;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.PlacementType;
import com.zalnelia.bluestack.sdk.perf.video.VideoAdView;
import com.zalnelia.bluestack.sdk.perf.vast.VastView;
import com.zalnelia.bluestack.sdk.perf.vpaid.VpaidAdContainer;

import java.util.concurrent.atomic.AtomicInteger;

public class InfeedView extends AdContainerView {

    /**
     * Assigned in the constructor before setupLayout is posted, so layout and measuring can
     * dereference it.
     */
    private RequestAdResponse adResponse3;
    private InfeedListener listener2;
    private MraidAdView mraidView;
    private com.zalnelia.bluestack.sdk.perf.view.AdContainerView bannerView;
    private VpaidAdContainer vpaidView;
    private VastView vastView;
    private VideoAdView videoView;

    /**
     * Created only in parallax mode; release removes it only when it exists.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    public InfeedView(Context context, RequestAdResponse adResponse, InfeedListener listener, ViewabilityListener vListener) {
        super(context, adResponse, vListener);

        adResponse3 = adResponse;
        listener2 = listener;

        // setupLayout runs later on the main thread, after the constructor returns. Any exception
        // while creating the handler or posting is ignored, and the view then stays without
        // content.
        try {
            new Handler(context.getMainLooper())
                    .post(this::setupLayout);
        } catch (Exception ignored){}
    }

    private void createPreDrawListener() {
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                adjustChildPositions();
                // Returning true lets the frame continue drawing with the adjusted child
                // positions.
                return true;
            }
        };
    }

    private void setupLayout() {
        setBackgroundColor(adResponse3.getBackground());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A VAST response goes to the VAST/VPAID path. Only non-VAST responses are split further
        // into MRAID, video or banner.
        if(!adResponse3.isVast()) {
            addAdContent(layoutParams);
        } else {
            addVastOrVpaid(layoutParams);
        }

        addAdChoiceView();
        if(adResponse3.getTemplate().equals("parallax")){
            startParallax();
        }
    }

    private void notifyClicked() {
        if (listener2 != null) {
            // A null Ad is passed; InfeedAd substitutes itself before forwarding to the app.
            listener2.onInfeedClicked(null);
        }
    }

    @Override
    public void release() {

        // The listener is cleared first, so any callback a child fires while being released is
        // dropped by the notify methods.
        listener2 = null;
        if (vastView != null) {
            vastView.release();
            vastView = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        // setupLayout creates at most one of the MRAID, banner and VPAID children, so an else-if
        // chain is enough to release whichever exists.
        if (mraidView != null) {
            mraidView.release();
            mraidView = null;
        } else if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        } else if (vpaidView != null) {
            vpaidView.onVpaidFinished();
            vpaidView = null;
        }
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        if (getParent() != null) {
            if (getParent() instanceof ViewGroup) {
                ViewGroup ultimateAncestor = (ViewGroup) (getParent());
                ultimateAncestor.removeView(this);
            }
        }

        super.release();
    }

    private void notifyError(String exception) {
        if (listener2 != null) {
            // Only a message string reaches this method, so the error reaches the listener as a
            // new Exception wrapping that text.
            listener2.onInfeedError(null, new Exception(exception));
        }
    }

    private void startParallax() {
        createPreDrawListener();
        registerPreDrawListener();
    }

    private void addMraidView(RelativeLayout.LayoutParams layoutParams) {
        //MRAID
        mraidView = new MraidAdView(getContext(), adResponse3, null, createMraidListener(), null,
                PlacementType.INLINE);
        addView(mraidView, layoutParams);
    }

    private void addVastOrVpaid(RelativeLayout.LayoutParams layoutParamsAd) {

        // The VAST media file decides the child: VPAID media gets the VPAID container, and
        // anything else gets the VastView.
        if (adResponse3.getVastConfiguration().getMediaFile().isVpaid()) {
            addVpaidView(layoutParamsAd);
        } else {
            addVastView(layoutParamsAd);
        }

        // Loaded is reported as soon as the child is added, without waiting for a load callback
        // from it.
        notifyLoaded();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parallax takes the height from the decor size, or from the incoming spec when the decor
        // size is unavailable. It then subtracts MARGIN_TOP_PARALEX and forces the result as an
        // exact height. For example, a decor height H gives H - MARGIN_TOP_PARALEX.
        if (adResponse3.getTemplate().equals("parallax")) {
            DisplayMetrics metrics = new DisplayMetrics();
            AtomicInteger pickHeight = new AtomicInteger();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            int[] cHW = ParallaxViewUtils.getDecorSize(getContext());
            if (cHW != null)
                pickHeight.set(cHW[1]);
            else
                pickHeight.set(MeasureSpec.getSize(heightMeasureSpec));

            pickHeight.set(pickHeight.get() - Constants.MARGIN_TOP_PARALEX);

            super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(pickHeight.get(), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    private void addAdContent(RelativeLayout.LayoutParams layoutParamsAd) {
        // MRAID takes precedence over the VIDEO format; every other response is treated as a
        // banner.
        if (adResponse3.isMraid()) {
            addMraidView(layoutParamsAd);
        } else if (adResponse3.getFormat() == AdFormat.VIDEO) {
            addVideoView(layoutParamsAd);
        } else {
            addBannerView(layoutParamsAd);
        }
    }

    private void addBannerView(RelativeLayout.LayoutParams layoutParams) {
        //Banner
        bannerView = new com.zalnelia.bluestack.sdk.perf.view.AdContainerView(getContext(), adResponse3, null,
                createBannerListener(), false);
        addView(bannerView, layoutParams);
    }

    private com.zalnelia.bluestack.sdk.perf.view.AdContainerView.AdEventListener createBannerListener() {
        // Shared by the banner and video children. Loaded is reported on onAdCompleted rather than
        // onAdLoaded, and onAdShown is ignored.
        return new com.zalnelia.bluestack.sdk.perf.view.AdContainerView.AdEventListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdError(String message) {
                notifyError(message);
            }

            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdCompleted() {
                notifyLoaded();
            }
        };
    }

    private void notifyLoaded() {
        if (listener2 != null) {
            listener2.onInfeedLoaded(null);
        }
    }

    private void addVideoView(RelativeLayout.LayoutParams layoutParams) {
        //Video
        videoView = new VideoAdView(getContext(), adResponse3, createBannerListener());
        addView(videoView, layoutParams);
    }

    private void addVpaidView(RelativeLayout.LayoutParams layoutParams) {
        vpaidView = new VpaidAdContainer(getContext(), adResponse3, null, createAdListener(), null);
        addView(vpaidView, layoutParams);
    }

    private void addVastView(RelativeLayout.LayoutParams layoutParams) {
        vastView = new VastView(getContext(),
                adResponse3, createVastListener(), false
        );
        addView(vastView, layoutParams);

    }

    private AdListener createAdListener() {
        // Used by the VPAID child. It maps loaded, clicked and error events and ignores the shown
        // and completed events.
        return new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                notifyLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyClicked();
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdShownVpaid() {

            }

            @Override
            public void onError(Ad ad, Exception e) {
                notifyError(e.toString());
            }

            @Override
            public void notfiyAdCompleted(Ad ad) {
            }
        };
    }

    private VastView.AdListener2 createVastListener() {
        // Opening the companion counts as a click. No loaded event is mapped here because
        // addVastOrVpaid already reported loaded.
        return new VastView.AdListener2() {
            @Override
            public void onAdError(Exception e) {
                notifyError(e.toString());
            }

            @Override
            public void onAdCompleted() {

            }

            @Override
            public void onCompanionOpened() {
                notifyClicked();
            }


            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onAdShown() {

            }
        };
    }

    private MraidAdView.MraidListener createMraidListener() {
        // Open, expand and resize are all reported as clicks; readiness is ignored and only
        // onAdLoaded reports loaded.
        return new MraidAdView.MraidListener() {
            @Override
            public void onAdError(String exception) {
                notifyError(exception);
            }

            @Override
            public void onAdReady() {

            }

            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            @Override
            public void onOpen() {
                notifyClicked();
            }

            @Override
            public void onExpand() {
                notifyClicked();
            }

            @Override
            public void onResize() {
                notifyClicked();
            }
        };
    }

    private void adjustChildPositions() {
        int childCount = this.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = this.getChildAt(index);
            // Every child gets its own offset from its measured height, so children of different
            // heights each end up centred.
            int result = computeParallaxOffset(child.getMeasuredHeight());

            boolean status = child.getY() != result;
            child.setY(result);
            // Only WebView children are invalidated, and only when their Y actually changed.
            if (child instanceof WebView) {
                if (status) {
                    child.invalidate();
                }
            }
        }
    }

    // Keeps the child centred in the visible content area while this view scrolls
    private int computeParallaxOffset(int videoAdMeasuredHeight) {
        int[] parentPos = new int[2];
        this.getLocationOnScreen(parentPos);
        int[] decorPos = new int[2];
        ParallaxViewUtils.getDecorFrameLayout(getContext()).getLocationOnScreen(decorPos);

        int contentHeight = ParallaxViewUtils.getContentHeight(getContext(), this);
        // fwy is how far this view's top sits below the decor top plus the parallax margin. The
        // child's Y is half the leftover content height minus fwy. For example, with content 1000,
        // child 400, view top 700, decor top 0 and margin 100, fwy is 600 and the offset is 300 -
        // 600 = -300. The child's screen top is then 400, which equals margin 100 plus
        // (1000-400)/2, whatever the scroll position. Integer division truncates odd remainders.
        int fwy = parentPos[1] - (decorPos[1] + Constants.MARGIN_TOP_PARALEX);

        return (contentHeight - videoAdMeasuredHeight) / 2 - fwy;
    }

    private void registerPreDrawListener() {
        if (preDrawListener != null) {
            // Removing before adding means a repeated registration never installs the listener
            // twice.
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }
}
