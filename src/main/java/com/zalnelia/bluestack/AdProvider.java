/*
 * Base class for ad providers: each create, display, show, hide and readiness method returns false
 * here, so a subclass answers true only for what it overrides. Listeners for each ad format are
 * kept in protected fields, filled by the setters and read by subclasses; releaseMemory nulls all
 * nine at once. The context is stored once at construction, and TAG holds the concrete subclass's
 * simple name.
 */
package com.zalnelia.bluestack;

import android.app.Activity;
import android.content.Context;

import com.zalnelia.bluestack.listener.BannerListener;
import com.zalnelia.bluestack.listener.ClickListener;
import com.zalnelia.bluestack.listener.InfeedListener;
import com.zalnelia.bluestack.listener.InterstitialListener;
import com.zalnelia.bluestack.listener.NativeCollectionListener;
import com.zalnelia.bluestack.listener.NativeListener;
import com.zalnelia.bluestack.listener.RefreshListener;
import com.zalnelia.bluestack.listener.RewardedVideoListener;
import com.zalnelia.bluestack.listener.ThumbnailListener;
import com.zalnelia.bluestack.util.Frame;
import com.zalnelia.bluestack.util.InfeedFrame;
import com.zalnelia.bluestack.util.Preference;

public abstract class AdProvider {

    protected Context mContext;

    protected BannerListener mBannerListener;

    protected InterstitialListener mInterstitialListener;

    protected NativeListener mNativeListener;

    protected NativeCollectionListener mNativeCollectionListener;

    protected ClickListener mClickListener;

    protected RefreshListener mRefreshListener;

    protected InfeedListener mInfeedListener;

    protected ThumbnailListener mThumbnailListener;
    /**
     * Timeout values that default to zero; nothing in this class assigns or reads them, so
     * subclasses decide their meaning.
     */
    protected int mTimeOutGlobal;

    protected int mTimeOut;

    protected RewardedVideoListener mRewardedVideoListener;
    protected String TAG;

    /**
     * The context is kept as passed, with no null check; TAG comes from getClass(), so a subclass
     * named FooProvider gets the TAG FooProvider, not AdProvider.
     */
    public AdProvider(Context context) {
        this.mContext = context;
        this.TAG = getClass().getSimpleName();
    }

    /**
     * Default for every create method: no ad is requested and false is returned, and a subclass
     * that supports the format overrides it.
     */
    public boolean createBanner(Frame frame, Preference preferences) {
        return false;
    }

    public boolean createInfeed(InfeedFrame infeedFrame, Preference preferences) {
        return false;
    }

    public boolean createInterstitial(Preference preferences, boolean z) {
        return false;
    }

    public boolean createNative(Preference preferences, boolean z) {
        return false;
    }

    public boolean createNativeCollection(int size, Preference preferences, boolean z) {
        return false;
    }

    public boolean createRewardedVideo(Preference preferences) {
        return false;
    }

    public boolean createThumbnail(Preference preferences, int horizontalAlignment, int verticalAlignment, int top, int left, int styleId) {
        return false;
    }

    /**
     * The display, show, hide and ready checks also default to false, so callers see a format the
     * subclass does not override as never ready and never shown.
     */
    public boolean displayInterstitial() {
        return false;
    }

    public boolean hideThumbnail(Activity activity) {
        return false;
    }

    public boolean isInterstitialReady() {
        return false;
    }

    public boolean isRewardedVideoReady() {
        return false;
    }

    public boolean isThumbnailReady() {
        return false;
    }

    /**
     * Nulls all nine listener fields, so a subclass that checks them before calling back stops
     * notifying; mContext, TAG and both timeouts are left as they are.
     */
    protected void releaseMemory() {
        this.mBannerListener = null;
        this.mInterstitialListener = null;
        this.mNativeListener = null;
        this.mNativeCollectionListener = null;
        this.mClickListener = null;
        this.mInfeedListener = null;
        this.mRefreshListener = null;
        this.mThumbnailListener = null;
        this.mRewardedVideoListener = null;
    }

    /**
     * Each setter replaces the stored listener; passing null clears only that one, unlike
     * releaseMemory, which clears all of them.
     */
    public void setBannerListener(BannerListener bannerListener) {
        this.mBannerListener = bannerListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public void setInfeedListener(InfeedListener infeedListener) {
        this.mInfeedListener = infeedListener;
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.mInterstitialListener = interstitialListener;
    }

    public void setNativeCollectionListener(NativeCollectionListener nativeCollectionListener) {
        this.mNativeCollectionListener = nativeCollectionListener;
    }

    public void setNativeListener(NativeListener nativeListener) {
        this.mNativeListener = nativeListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }

    public void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        this.mRewardedVideoListener = rewardedVideoListener;
    }

    public void setThumbnailListener(ThumbnailListener thumbnailListener) {
        this.mThumbnailListener = thumbnailListener;
    }

    public boolean showRewardedVideo() {
        return false;
    }

    public boolean showThumbnail(Activity activity) {
        return false;
    }
}
