// Stand-in for the Google Mobile Ads SDK (ad service): a native ad's assets.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.MediaContent;

import java.util.Collections;
import java.util.List;

public final class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final Image icon;
    private final MediaContent mediaContent;
    private final Runnable onClick;

    public NativeAd(String headline, String body, String callToAction, String advertiser, Image icon, MediaContent mediaContent, Runnable onClick) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.icon = icon;
        this.mediaContent = mediaContent;
        this.onClick = onClick;
    }

    public String getHeadline() {
        return headline;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getPrice() {
        return null;
    }

    /** The stand-in's ads have no images. */
    public List<Image> getImages() {
        return Collections.emptyList();
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /**
     * Runs the click action set at construction; NativeAdView calls it when its call-to-action
     * view is tapped.
     */
    void click() {
        onClick.run();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static final class Image {
        private final Drawable drawable;
        private final Uri uri;

        public Image(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
