package com.zalnelia.bluestack.sdk.perf.vast;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnelia.bluestack.sdk.perf.base.WebAdView;
import com.zalnelia.bluestack.sdk.perf.vast.util.CompanionAdConfiguration;
import com.zalnelia.bluestack.sdk.perf.vast.util.VastResource;

/**
 * This class is a specialization of the WebAdView to cover the common behaviour
 * of the companion ad. In this case is loading an image with or without an URL
 * and covering the default behavior of the companion ad.
 */
public class CompanionView extends WebAdView {
    private CompanionClickListener clickListener;
    private CompanionAdConfiguration companionConfig;
    private VastResource resource;
    private boolean pageLoaded;

    public interface CompanionClickListener {
        void onCompanionClicked(String clickThroughUrl);
    }

    public CompanionView(Context context, CompanionAdConfiguration configuration, CompanionClickListener listener) {
        super(context);
        this.clickListener = listener;
        this.companionConfig = configuration;
        this.resource = configuration.getResource();
        initTouchListener();
        loadImageHtml();
    }

    private void initTouchListener() {
        setWebViewClient(new WebViewClient() {
            // Set before loadImageHtml() so the initial load's completion is recorded. pageLoaded
            // is never reset.
            public void onPageFinished(WebView view, String url) {
                pageLoaded = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A navigation counts as a companion click only while wasTapped() is true. The
                // listener gets the configured click-through URL, not the URL being loaded.
                if (wasTapped()) {
                    if (clickListener != null) {
                        clickListener.onCompanionClicked(companionConfig.getClickThroughUrl());
                    }
                }
                // True consumes the navigation. False lets the WebView load the link itself.
                return wasTapped();
            }
        });
    }

    /**
     * String for the image html content.
     */
    private void loadImageHtml() {
        // String.valueOf turns a null URL into "null". htmlEncode keeps the URL from breaking out
        // of the src attribute.
        String img = TextUtils.htmlEncode(String.valueOf(resource.getUrl()));
        if (resource.getType() == VastResource.ResourceType.STATIC_RESOURCE) {
            if (resource.getCreativeType() == VastResource.CreativeType.IMAGE) {
                // Only a static image resource is loaded. Any other resource leaves the view
                // empty, and isPageLoaded() stays false. Tapping the image follows the link, which
                // goes through shouldOverrideUrlLoading above.
                this.loadDataWithBaseURL(null, "<html><head></head><body style=\"margin:0;padding:0\"> " +
                        "<a href=\"https://www.google.com/\"><img src=\"" + img + "\" width=\"100%\" style=\"max-width:100%;max-height:100%;\" /></a>" +
                        "</body></html>", "text/html", "utf-8", null);
            }
        }
    }

    public boolean isPageLoaded() {
        return this.pageLoaded;
    }

}
