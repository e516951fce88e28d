/*
 * Shows a full-screen native ad built from an ad response and two locally stored images. The icon
 * and screenshot file paths come from a bundle in the launching intent under BUNDLE_AD_EXTRA;
 * getAdView decodes them to bitmaps and wraps them, with the response, in a layout. A click on
 * that layout stops the timer and then reports the click, and a close from the layout finishes the
 * activity. The container's close button is hidden once creation completes.
 */
package com.zalnelia.bluestack.sdk.perf.nativead;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.zalnelia.bluestack.sdk.appsfire.listener.AdEventListener;
import com.zalnelia.bluestack.sdk.appsfire.view.NativeAdLayout;
import com.zalnelia.bluestack.sdk.perf.base.FullscreenAdActivity;
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer;

public class NativeAdActivity extends FullscreenAdActivity {
    
    /**
     * Keys inside the BUNDLE_AD_EXTRA bundle; getAdView reads the same "icon" and "screenshot"
     * strings as literals.
     */
    public static final String AD_ICON = "icon";
    public static final String AD_SCREENSHOT = "screenshot";
    public static final String BUNDLE_AD_EXTRA = "bundle_ad_extra";
    protected static final String TAG = "NativeAdActivity";
    String iconFilename;
    private Intent mIntent = null;
    private NativeAdLayout mInterstitialAdView = null;
    String screenshotFilename;
    
    @Override
    public void finish() {
        // Drops the layout reference before the activity finishes; onDestroy clears it again.
        if (this.mInterstitialAdView != null) {
            this.mInterstitialAdView = null;
        }
        super.finish();
    }
    
    @Override
    public View getAdView() {
        try {
            // getBundleExtra returns null when the extra is absent, so the next line then throws,
            // and the catch below turns that into a null view.
            Bundle bundle = getIntent().getBundleExtra(BUNDLE_AD_EXTRA);
            this.iconFilename = bundle.getString("icon");
            this.screenshotFilename = bundle.getString("screenshot");
            // BitmapFactory.decodeFile returns null for a null path or an undecodable file, so the
            // layout can receive null bitmaps instead of failing here.
            Bitmap iconBitmap = BitmapFactory.decodeFile(this.iconFilename);
            Bitmap screenshotBitmap = BitmapFactory.decodeFile(this.screenshotFilename);
            this.mInterstitialAdView = new NativeAdLayout(this, this.mAdResponse, iconBitmap, screenshotBitmap, new AdEventListener() {
                @Override
                public void onAdClicked() {
                    // The timer is closed before the click is reported.
                    NativeAdActivity.this.closeTimer();
                    NativeAdActivity.this.notfiyAdClicked();
                }
                
                @Override
                public void onAdClosed() {
                    NativeAdActivity.this.finish();
                }
            });
            return this.mInterstitialAdView;
        } catch (Exception e) {
            return null;
        } catch (Error error) {
            return null;
        }
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        // The launching intent is saved before the base class runs its creation steps.
        this.mIntent = getIntent();
        super.onCreate(bundle);
        // The container is read only after super.onCreate returns; when it is null, nothing is
        // hidden.
        CloseableContainer closeableContainer = this.mCloseableContainer;
        if (closeableContainer != null) {
            closeableContainer.hideCloseButton();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mInterstitialAdView != null) {
            this.mInterstitialAdView = null;
        }
    }
}
