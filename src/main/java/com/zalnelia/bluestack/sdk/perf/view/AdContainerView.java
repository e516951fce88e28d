package com.zalnelia.bluestack.sdk.perf.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.zalnelia.bluestack.sdk.perf.global.GlobalConfig;
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse;
import com.zalnelia.bluestack.sdk.perf.thumbnail.ThumbnailUtils;
import com.zalnelia.bluestack.sdk.perf.util.AdFormat;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;
import com.zalnelia.bluestack.sdk.perf.vast.VastView;
import com.zalnelia.bluestack.sdk.perf.viewability.OMHandler;
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilityListener;

/**
 * View container that holds {@link AdWebView} containing the HTML content of an AdResponse.
 */
public class AdContainerView extends FrameLayout implements AdWebView.AdWebViewListener {

    /**
     * {@link AdEventListener} to notify the calling app of some events
     */
    private AdEventListener listener;
    /**
     * The {@link AdWebView} that holds the HTML content.
     */
    private AdWebView webView;
    /**
     * The {@link RequestAdResponse} discribing the ad.
     */
    private RequestAdResponse adResponse;
    /**
     * The {@link ViewabilityListener} passed to the {@link AdWebView}
     */
    private final ViewabilityListener viewabilitySession;

    /**
     * TAG for loggin
     */
    private final String logTag = AdContainerView.class.getSimpleName();

    /**
     * Render flag passed to the {@link AdWebView}
     */
    private Boolean renderFlag = false;

    /**
     * Main constructor.
     *
     * @param context
     * @param adResponse
     * @param viewability
     * @param listener
     */
    public AdContainerView(Context context, RequestAdResponse adResponse, ViewabilityListener viewability, AdEventListener listener) {
        super(context);
        this.listener = listener;
        viewabilitySession = viewability;
        this.adResponse = adResponse;
        this.renderFlag = Boolean.FALSE;
        initWebView(context, 0, 0);
    }

    /**
     * Main constructor.
     *
     * @param context
     * @param adResponse
     * @param viewability
     * @param listener
     */
    public AdContainerView(Context context, RequestAdResponse adResponse, ViewabilityListener viewability, AdEventListener listener, int width, int height, boolean useTemplate) {
        super(context);
        this.listener = listener;
        viewabilitySession = viewability;
        this.adResponse = adResponse;
        this.renderFlag = Boolean.FALSE;
        this.useTemplate = useTemplate;
        initWebView(context, width, height);
    }

    /**
     * Default constructor
     *
     * @param context
     * @param adResponse
     * @param viewability
     * @param listener
     * @param renderFlag
     */
    public AdContainerView(Context context, RequestAdResponse adResponse, ViewabilityListener viewability, AdEventListener listener, Boolean renderFlag) {
        super(context);
        this.listener = listener;
        viewabilitySession = viewability;
        this.adResponse = adResponse;
        this.renderFlag = renderFlag;
        initWebView(context, 0, 0);
    }

    private Boolean useTemplate = false;

    /**
     * Function for load content based on ad format.
     */
    private void loadContent(Context context) {
        try {
            if (adResponse.getFormat() != AdFormat.IMAGE && adResponse.getContentUrl() != null && !"".equals(adResponse.getContentUrl())) {
                if (adResponse.getHtmlContent() != null && !adResponse.getHtmlContent().isEmpty()) {
                    String html = OMHandler.getInstance()
                            .initializeWithAdResponseFor(webView,
                                    adResponse.getHtmlContent(),
                                    VastView.readOmScript(context, adResponse.getOmScript()),
                                    adResponse.getOMVerificationScriptURL(),
                                    adResponse.getContentUrl());
                    String content;
                    if (useTemplate) {
                        content = ThumbnailUtils.injectScript(html, ThumbnailUtils.readSyncScript(context, adResponse.getTemplate()));
                    } else {
                        content = html;
                    }
                    webView.loadDataWithBaseURL(adResponse.getBaseUrl(), content, "text/html;charset=utf-8", "UTF-8", null);
                } else {
                    webView.loadUrl(adResponse.getContentUrl());
                }
            } else {
                String html = OMHandler.getInstance()
                        .initializeWithAdResponseFor(webView,
                                adResponse.getContent(),
                                VastView.readOmScript(context, adResponse.getOmScript()),
                                adResponse.getOMVerificationScriptURL(),
                                adResponse.getContentUrl());
                String content;
                if (useTemplate) {
                     content = ThumbnailUtils.injectScript(html, ThumbnailUtils.readSyncScript(context, adResponse.getTemplate()));
                } else {
                     content = html;
                }
                webView.loadDataWithBaseURL(adResponse.getBaseUrl(), content, "text/html;charset=utf-8", "UTF-8", null);
            }
        } catch (Throwable tr) {
            notifyError("Exception in show content");
        }
    }

    /**
     * Function for init {@link AdWebView}
     */
    private void initWebView(Context context, int w, int h) {
        webView = new AdWebView(getContext(), this, viewabilitySession, renderFlag);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(adResponse.getBackground());
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (w == 0 && h == 0) {
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            addView(webView, new LayoutParams(w, h));
        }
        loadContent(context);
    }

    /**
     * Function for destroy {@link AdWebView}
     */
    private void destroyWebView() {
        if (webView == null) {
            return;
        }
        webView.destroy();
        webView = null;
    }

    /**
     * Function for notify error to {@link AdEventListener}
     */
    private void notifyError(String aError) {
        if (listener != null) {
            listener.onAdError(aError);
        }
    }

    /**
     * Function for notify click to {@link AdEventListener}
     */
    private void notifyClick() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    /**
     * Function for notify shown to {@link AdEventListener}
     */
    private void notifyShown() {
        if (listener != null) {
            listener.onAdCompleted();
        }
    }

    /**
     * Function for removing this container from his parent
     */
    private void removeFromParent() {
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Function for stop viewability
     */
    private void stopViewability() {
        try {
            OMHandler.getInstance().stopSessionFor(webView);
        } catch (Exception ignored) {
            //Ignore OM errors
        }
    }

    /**
     * Function from {@link AdWebView.AdWebViewListener} Indicate page is shown.
     */
    @Override
    public void onPageShown() {
        notifyShown();
    }

    /**
     * Function for release the resources
     */
    public void release() {
        if (webView != null) {
            stopViewability();
            new Handler(Looper.getMainLooper()).postDelayed(this::destroyWebView, 1000);
        }
        removeFromParent();
    }

    /**
     * Function from {@link AdWebView.AdWebViewListener} Indicate url click.
     */
    @Override
    public void onUrlClicked(String url) {
        String parsedUrl = PerfUtils.applayMacro(url, adResponse.getAdId(), adResponse.getUrlClick(),
                adResponse.getRequestBuilder(), adResponse.getPublisherId());
        if (parsedUrl != null && !parsedUrl.isEmpty()) {
            PerfUtils.openUrl(parsedUrl, adResponse.getClicktype(), getContext());
        }
        notifyClick();
    }

    /**
     * Function from {@link AdWebView.AdWebViewListener} Indicate log message.
     */
    @Override
    public void onLog(String message) {
        if (GlobalConfig.enabled) {
            Log.d(logTag, "AdId: " + adResponse.getAdId() + ", " + message);
        }
    }

    /**
     * Interface to listen to notifications events from this class
     */
    public interface AdEventListener {
        /**
         * Function to notify that contents are loaded.
         */
        void onAdLoaded();

        /**
         * Function to notify the error
         *
         * @param aError
         */
        void onAdError(String aError);

        /**
         * Function to notify the shown event.
         */
        void onAdCompleted();

        /**
         * Function to notify the click
         */
        void onAdClicked();

        /**
         * Function to notify the shown event.
         */
        void onAdShown();
    }
}
