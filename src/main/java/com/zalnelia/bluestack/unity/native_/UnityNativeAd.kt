/*
 * Wraps a native ad for a Unity-facing caller. create builds an AdsFactory, registers this object
 * for load and click events and sets the placement; load then requests an ad. When
 * nativeObjectDidLoad arrives, the ad's texts, badge and image URLs are copied into fields that
 * the getters return, and this object also registers for impressions on that ad. Until a load
 * succeeds, the getters return the field defaults. performClick and recordImpression act on the
 * loaded object, while onAdClicked and onAdImpression forward click and impression events to the
 * Unity listener.
 */
package com.zalnelia.bluestack.unity.native_

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import com.zalnelia.bluestack.AdsFactory
import com.zalnelia.bluestack.NativeObject
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.listener.ClickListener
import com.zalnelia.bluestack.listener.NativeListener
import com.zalnelia.bluestack.nativead.NativeAdImpressionListener
import com.zalnelia.bluestack.unity.UnityBlueStackError
import com.zalnelia.bluestack.util.DebugLog as Logger
import java.io.ByteArrayOutputStream

class UnityNativeAd(private val unityPlayerActivity: Activity,
                    private var unityNativeAdListener: UnityNativeAdListener?):
    NativeListener, ClickListener, NativeAdImpressionListener {

    private var mTag: String = "NativeAd"
    private var mNativeAdsFactory: AdsFactory? = null
    private var mNativeObject: NativeObject? = null

    private var mTitle: String = ""
    private var mBadge: Bitmap? = null
    private var mBody: String = ""
    private var mCallToAction: String = ""

    /**
     * The icon and cover URL fields keep this value until nativeObjectDidLoad assigns them.
     */
    private val NO_URL_FOUND: String = "http://"
    private var mAdIconUrl: String = NO_URL_FOUND
    private var mAdCoverImageUrl: String = NO_URL_FOUND
    private var mClickUrl: String = NO_URL_FOUND

    fun getTitle(): String {
        return mTitle
    }

    /**
     * A null bitmap leaves the stream untouched and yields an empty array; otherwise the bitmap is
     * PNG-encoded, and because PNG is lossless the quality value of 100 does not change the
     * output.
     */
    private fun convertBitmapToByteArray(bitmap: Bitmap?): ByteArray {
        val stream = ByteArrayOutputStream()
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        }
        return stream.toByteArray()
    }

    /**
     * The badge is re-encoded on every call, and the result is empty before a load or when the ad
     * has no badge.
     */
    fun getBadgeBytes(): ByteArray {
        return convertBitmapToByteArray(mBadge)
    }

    fun getBodyText(): String? {
        return mBody
    }

    fun getCTAText(): String? {
        return mCallToAction
    }

    fun getAdIconUrl(): String {
        return mAdIconUrl
    }

    fun getAdCoverImageUrl(): String {
        return mAdCoverImageUrl
    }

    fun getClickUrl(): String {
        return mClickUrl
    }

    fun getNativeAdsFactory(): AdsFactory? {
        return mNativeAdsFactory
    }

    fun setNativeAdsFactory(adsFactory: AdsFactory) {
        mNativeAdsFactory = adsFactory
    }

    fun create(placementId: String) {
        Logger.d(mTag, "create: $placementId")
        // The listener and placement are set on the new factory here, so they are in place before
        // any load call.
        mNativeAdsFactory = NativeAdFactory.createNativeAdsFactory(unityPlayerActivity).also {
            it.setNativeListener(this@UnityNativeAd)
        }
        mNativeAdsFactory?.setClickListener(this)
        mNativeAdsFactory?.setPlacementId(placementId)
    }

    fun destroy() {
        Logger.d(mTag, "destroy")
        // The factory's memory is released before its reference is dropped.
        mNativeAdsFactory?.releaseMemory()
        mNativeAdsFactory = null
        // The close callback fires before the listener is cleared, so the Unity side sees destroy
        // as the ad closing.
        unityNativeAdListener?.onNativeAdClose()
        unityNativeAdListener = null
    }

    fun load(options: RequestOptions?) {
        // If options is null, or toPreference() gives null, the elvis branch runs and loads
        // without a preference.
        options?.toPreference()?.let {
            mNativeAdsFactory?.loadNative(it)
        } ?: run {
            mNativeAdsFactory?.loadNative()
        }
    }

    fun load() {
        mNativeAdsFactory?.loadNative()
    }

    override fun nativeObjectDidFail(adsException: Exception) {
        Logger.w(mTag, "load failed: $adsException")
        unityNativeAdListener?.onNativeAdDidFail(UnityBlueStackError.from(adsException))
    }

    override fun nativeObjectDidLoad(nativeObject: NativeObject) {
        Logger.d(mTag, "ad loaded")
        // The impression listener goes on the loaded object itself, which is what onAdImpression
        // is tied to.
        mNativeObject = nativeObject.also {
            it.setNativeAdImpressionListener(this@UnityNativeAd)
        }
        // Every successful load overwrites these fields, so a second load replaces the previous
        // ad's content.
        mNativeObject?.apply {
            mTitle = title
            mBody = body
            mCallToAction = callToAction
            mBadge = badge
            mAdIconUrl = adIconUrl
            mAdCoverImageUrl = adCoverImageUrl
            Logger.d(mTag,
                "mAdIconUrl: $mAdIconUrl\n"
                    + "mAdCoverImageUrl: $mAdCoverImageUrl\n"
                    + "mTitle: $mTitle\n"
                    + "mBadge: $mBadge\n"
                    + "mBody: $mBody\n"
                    + "mCallToAction: $mCallToAction")
        }

        // The listener is notified only after the fields are copied, so getters called from this
        // callback see the new ad.
        unityNativeAdListener?.onNativeAdDidLoad()
    }

    override fun onAdClicked() {
        Logger.d(mTag, "ad clicked")
        unityNativeAdListener?.onNativeAdPerformedClick()
    }

    override fun onAdImpression() {
        Logger.d(mTag, "ad impression")
        unityNativeAdListener?.onNativeAdRecordedImpression()
    }

    fun performClick() {
        val extras = Bundle()
        // Each call sends a new, empty Bundle, and nothing happens until a load has set
        // mNativeObject.
        mNativeObject?.performClick(extras)
        Logger.d(mTag, "Perform Click")
    }

    fun recordImpression() {
        val extras = Bundle()
        mNativeObject?.recordImpression(extras);
        Logger.d(mTag, "Record Impression");
    }
}
