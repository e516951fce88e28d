/*
 * Abstract frame that plays a VPAID ad in a WebView over a black background, with a play button
 * layered on top. The page talks back through JsBridge, registered as AndroidInterface: it pulls
 * the VAST XML and reports lifecycle events. Each event updates adState and is forwarded to the
 * VpaidStateListener. Subclasses must set the VAST contents and the state listener before calling
 * setupWebView, because the bridge callbacks use the listener without a null check. Pausing or
 * stopping shows the play button, and tapping it reloads the local player page.
 */
package com.zalnelia.bluestack.sdk.perf.vpaid;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnelia.bluestack.R;
import com.zalnelia.bluestack.sdk.perf.global.GlobalConfig.AdEventType;
import com.zalnelia.bluestack.sdk.perf.util.PerfUtils;

abstract class VpaidPlayerView extends FrameLayout {
    private boolean autoPlay;
    /**
     * Latches after the first completion or error, so only one of those two outcomes is ever
     * forwarded; it is never reset.
     */
    private boolean stateReported;
    private String vastXml;
    private WebView webView;
    private VpaidStateListener stateListener;
    private ImageView playButton;
    private AdEventType adState;
    private Handler handler;
    private JsBridge jsBridge;

    public VpaidPlayerView(Context context) {
        super(context);
        autoPlay = true;
        adState = AdEventType.ad_session_not_started;
        handler = new Handler(Looper.getMainLooper());
        jsBridge = new JsBridge();
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
    }


    private void createPlayButton() {
        playButton = new ImageView(getContext());
        LayoutParams playButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        playButton.setLayoutParams(playButtonParams);
        playButton.setImageResource(R.drawable.btn_play_video);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(GONE);
                // Restarts playback by reloading the bundled player page; VpaidWebViewClient calls
                // play() when a page with this path finishes loading.
                webView.loadUrl("file:android_asset/www/vpaid_player.html");
            }
        });
        addView(playButton);
        // The button is added visible and hidden on the next UI pass, so it appears only after a
        // pause or stop shows it.
        playButton.post(new Runnable() {
            public void run() {
                playButton.setVisibility(GONE);
            }
        });
    }

    private void postSetupPlayButton() {
        // Posting through the web view runs this on the UI thread after the web view has been
        // added, so the button sits above it in the frame.
        webView.post(new Runnable() {
            @Override
            public void run() {
                createPlayButton();
            }
        });
    }

    private void reportStateOnce(AdEventType adEventType) {
        if (!stateReported) {
            stateReported = true;
            adState = adEventType;
            stateListener.onStateChanged(adEventType);
        }
    }

    void setupWebView(final VpaidEventListener listener) {
        webView = new WebView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        webView.setLayoutParams(layoutParams);
        // Bridge methods called from page script run on a WebView background thread, which is why
        // the button visibility changes below are posted back to the UI thread.
        webView.addJavascriptInterface(jsBridge, "AndroidInterface");
        PerfUtils.loadWebView(webView, listener);
        addView(webView);
        postSetupPlayButton();
    }

    void setVPAIDAdStateListener(VpaidStateListener stateListener) {
        this.stateListener = stateListener;
    }

    void setVastXMLContents(String xmlContent) {
        vastXml = xmlContent;
    }

    interface VpaidStateListener {
        void onStateChanged(AdEventType adEventType);
    }

    class JsBridge {

        @JavascriptInterface
        public String getVastXML() {
            // Returns an empty string rather than null when no contents were set.
            return vastXml != null ? vastXml : "";
        }

        @JavascriptInterface
        public void onAdCompleted() {
            reportStateOnce(AdEventType.completed);
        }

        @JavascriptInterface
        public void onAdError() {
            reportStateOnce(AdEventType.error);
        }

        @JavascriptInterface
        public void onAdLoaded() {
            // A load and a video start both report video_start, so the listener can receive it
            // twice for one ad.
            adState = AdEventType.video_start;
            stateListener.onStateChanged(AdEventType.video_start);
        }

        @JavascriptInterface
        public void onAdPause() {
            playButton.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(VISIBLE);
                }
            });
            adState = AdEventType.pause;
            stateListener.onStateChanged(AdEventType.pause);
        }

        @JavascriptInterface
        public void onAdStarted() {
            playButton.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(GONE);
                }
            });
            adState = AdEventType.ad_session_in_progress;
            stateListener.onStateChanged(AdEventType.ad_session_in_progress);
        }

        @JavascriptInterface
        public void onAdStopped() {
            playButton.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setVisibility(VISIBLE);
                }
            });
            adState = AdEventType.stopped;
            stateListener.onStateChanged(AdEventType.stopped);
        }

        @JavascriptInterface
        public void onAdUserClose() {
            adState = AdEventType.user_close;
            stateListener.onStateChanged(AdEventType.user_close);
        }

        @JavascriptInterface
        public void onAdVideoStart() {
            adState = AdEventType.video_start;
            stateListener.onStateChanged(AdEventType.video_start);
        }
    }
}
