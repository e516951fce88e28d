/*
 * A WebAdView that shows a companion ad's static image resource inside a link, records when its
 * page has loaded, and reports taps as companion clicks. The constructor stores the listener,
 * configuration and resource, installs the WebViewClient, and then loads the HTML. Resources that
 * are not static images load nothing. Taps reach the listener through shouldOverrideUrlLoading,
 * which the link's navigation triggers.
 */
package com.zalnelia.bluestack.renderer.vast.views;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnelia.bluestack.renderer.vast.config.CompanionAdConfiguration;
import com.zalnelia.bluestack.renderer.vast.config.VastResource;
import com.zalnelia.bluestack.sdk.perf.base.WebAdView;

public class CompanionView extends WebAdView {

    private CompanionAdConfiguration companionConfig;
    /**
     * Set once the WebView reports onPageFinished and never cleared; isPageFinished exposes it.
     */
    private boolean pageFinished;
    private VastResource resource;
    private CompanionClickListener clickListener;

    public CompanionView(Context context, CompanionAdConfiguration creative, CompanionClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        this.companionConfig = creative;
        // The creative must be non-null, because its resource is read here and dereferenced again
        // in loadStaticResource.
        this.resource = creative.getResource();
        // The client is installed before loading so that the first onPageFinished of the loaded
        // HTML is caught.
        initTouchListener();
        loadStaticResource();
    }

    private void initTouchListener() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // When wasTapped() is true, navigation is blocked and reported as a companion
                // click carrying the configured click-through URL, not the tapped link. Otherwise
                // the WebView loads the link itself.
                if (wasTapped()) {
                    if (clickListener != null) {
                        clickListener.onCompanionClick(companionConfig.getClickThroughUrl());
                    }
                }

                return wasTapped();
            }

        });
    }

    private void loadStaticResource() {
        // Only a STATIC_RESOURCE of creative type IMAGE is rendered. The image URL is HTML-escaped
        // before it is placed in the src attribute, and String.valueOf turns a null URL into the
        // text null rather than throwing.
        if (this.resource.getResourceType() == VastResource.ResourceType.STATIC_RESOURCE
                && this.resource.getCreativeType() == VastResource.CreativeType.IMAGE) {
            final String html = "<html>" + "<head></head>" + "<body style=\"margin:0;padding:0\">"
                    + " <a href=\"https://www.google.com/\">"
                    + "<img src=\"" + TextUtils.htmlEncode(String.valueOf(this.resource.getResourceUrl())) + "\" width=\"100%\" style=\"max-width:100%;max-height:100%;\" />"
                    + "</a></body></html>";
            // The HTML is loaded with a null base URL as UTF-8 text/html. The image fills the
            // width and is capped at the view's size.
            loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

    }

    public boolean isPageFinished() {
        return pageFinished;
    }

    public interface CompanionClickListener {

        /**
         * Called when companion ad is clicked by user
         *
         * @param clickThroughUrl click through URL for companion ad
         */
        void onCompanionClick(String clickThroughUrl);

    }

}
