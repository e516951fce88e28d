/*
 * Adapts a Google Mobile Ads native ad into the SDK's NativeObject and binds it to the host's
 * views. The public load builds ad options and an AdLoader and hands the loader to the subclass
 * overload. When an ad arrives it is stored, converted to a NativeObject and passed to the load
 * listener, whose returned listener then receives clicks and errors. Later,
 * registerViewForInteraction wraps the given container in a NativeAdView, matches headline, icon,
 * click and media views to the stored ad, and binds the ad. destroy releases the pending image
 * request, the views and the references that the earlier steps share.
 */
package com.zalnelia.bluestack.mediation.google

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.descendants

import com.zalnelia.bluestack.NativeObject
import com.zalnelia.bluestack.listener.NativeObjectListener
import com.zalnelia.bluestack.mediation.MediationNativeAdListener
import com.zalnelia.bluestack.mediation.NativeAdMediationConfiguration
import com.zalnelia.bluestack.mediation.nativead.MediationAdLoadListener
import com.zalnelia.bluestack.util.DebugLog
import com.zalnelia.bluestack.util.DisplayType
import com.zalnelia.bluestack.util.DrawableUtils
import com.zalnelia.bluestack.util.SDKUtils
import com.zalnelia.bluestack.views.NativeContainer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Holds one ad at a time: nativeAd, nativeObject, the view wrappers and drawableTarget are
 * overwritten by each new load or registration and cleared by destroy.
 */
abstract class GoogleMediationNativeAd(protected val context: Context) : NativeObjectListener {
    /**
     * Set from the return value of onSuccess, so it is null until an ad has loaded and again after
     * destroy; click and error forwarding are skipped while it is null.
     */
    var mediationNativeAdListener: MediationNativeAdListener? = null
    private var nativeAd: NativeAd? = null
    private var nativeObject: NativeObject? = null
    /**
     * Glide target for the cover image, kept so destroy can clear a request that is still in
     * flight.
     */
    private var drawableTarget: Target<Drawable>? = null
    private var nativeAdView: NativeAdView? = null
    private var nativeContainer: NativeContainer? = null
    /**
     * Receives the fully configured loader; the callbacks set up in the public load run for
     * whatever request is made with it.
     */
    protected abstract fun load(adLoader: AdLoader, nativeAdMediationConfiguration: NativeAdMediationConfiguration)

    /**
     * Failure is reported through onError, either when the unit id is missing or when the ad fails
     * to load; success goes through onSuccess with the built NativeObject.
     */
    fun load(nativeAdMediationConfiguration: NativeAdMediationConfiguration,
             mediationAdLoadListener: MediationAdLoadListener<NativeObject, MediationNativeAdListener>) {
        // Video starts unmuted. The URL preference decides whether image assets come back as URLs,
        // which is why displayIcon may have to load the icon from its uri.
        val gmsNativeAdOptions = NativeAdOptions.Builder()
                .setAdChoicesPlacement(getAdChoicePosition(nativeAdMediationConfiguration.nativeAdPreference.adChoicePosition))
                .setReturnUrlsForImageAssets(nativeAdMediationConfiguration.nativeAdPreference.shouldReturnUrlsForImageAsset)
                .setVideoOptions(VideoOptions.Builder().setStartMuted(false).build())
                .build()
        // The server parameters must contain "unitId"; without it no loader is built and nothing
        // is requested.
        val adUnitId = nativeAdMediationConfiguration.serverParameters.getString(AD_UNIT_ID_KEY)
        if (adUnitId == null) {
            mediationAdLoadListener.onError(Exception(ERROR_NO_AD_UNIT))
            return
        }
        val adLoader: AdLoader = GoogleAdsFactory.newAdLoaderBuilder(context, adUnitId)
                .forNativeAd { nativeAd: NativeAd ->
                    this.nativeAd = nativeAd
                    // Built and stored before onSuccess is called, so nativeObject is already set
                    // when the listener gets it.
                    val builtNativeObject = buildNativeObject(nativeAd, context)
                    nativeObject = builtNativeObject
                    mediationNativeAdListener = mediationAdLoadListener.onSuccess(builtNativeObject)
                }
                .withNativeAdOptions(gmsNativeAdOptions)
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        mediationAdLoadListener.onError(Exception(loadAdError.message))
                    }

                    // A click that arrives before onSuccess has returned, or after destroy, is
                    // dropped because the listener is null then.
                    override fun onAdClicked() {
                        if (mediationNativeAdListener != null) {
                            mediationNativeAdListener!!.onAdClicked()
                        }
                    }
                })
                .build()
        load(adLoader, nativeAdMediationConfiguration)
    }

    /**
     * Copies only non-null text fields, so NativeObject keeps its own values for missing ones, and
     * only the first image becomes the cover URL. A null ad yields a bare NativeObject with no
     * display type or badge.
     */
    private fun buildNativeObject(nativeAd: NativeAd?, context: Context): NativeObject {
        val nativeObject = NativeObject(context, this, null)
        if (nativeAd != null) {
            if (nativeAd.headline != null) nativeObject.title = nativeAd.headline
            if (nativeAd.advertiser != null) nativeObject.socialContext = nativeAd.advertiser
            if (nativeAd.body != null) nativeObject.body = nativeAd.body
            if (nativeAd.callToAction != null) nativeObject.callToAction = nativeAd.callToAction

            if (nativeAd.images != null && nativeAd.images.size > 0) nativeObject.setAdCoverImageUrl(
                    nativeAd.images[0].uri.toString())

            if (nativeAd.icon != null) nativeObject.adIconUrl = nativeAd.icon!!.uri.toString()

            if (nativeAd.price != null) nativeObject.priceText = nativeAd.price
            nativeObject.setDisplayType(DisplayType.DisplayTypeContent)
            nativeObject.setBadge(SDKUtils.getBitmapFromView(NativeObject.getBadge(context)))
        }

        return nativeObject
    }

    /**
     * The order matters. The NativeAdView must be created and put into the container first,
     * because the headline search walks the container's descendants. The icon, click and media
     * views are then registered on it, and setNativeAd comes last, after all asset views are set.
     * A null container is reported through onNativeAdError and nothing is bound.
     */
    override fun registerViewForInteraction(adContainer: NativeContainer?, mediaContainer: ViewGroup?, icon: ImageView?, adClickView: View?) {
        if (adContainer == null) {
            if (mediationNativeAdListener != null) {
                mediationNativeAdListener!!.onNativeAdError(IllegalArgumentException("NativeContainer container can't be null"))
            }
            return
        }
        nativeContainer = adContainer
        nativeAdView = GoogleAdsFactory.nativeAdView(context)
        // Makes the ad view fill the container it is added to.
        nativeAdView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        intAdChoiceView(adContainer)
        registerHeadlineView(adContainer)
        displayIcon(icon)
        registerClickView(adClickView)
        displayMedia(mediaContainer)
        // A local copy lets the mutable field be smart-cast to non-null.
        val loadedNativeAd = nativeAd
        if (loadedNativeAd != null) nativeAdView?.setNativeAd(loadedNativeAd)
    }

    /**
     * Finds the headline by matching text: it takes the first TextView in the container whose text
     * equals the ad's headline. If the host shows a shortened or reformatted headline, nothing
     * matches; if another TextView shows the same text earlier, that view is taken. A failed match
     * is only logged.
     */
    private fun registerHeadlineView(container: NativeContainer) {
        val headlineViews = container.descendants.filter { view: View ->
            if (view is TextView) {
                view.text == nativeAd?.headline
            } else false
        }.toList()
        if (headlineViews.isNotEmpty()) {
            nativeAdView?.headlineView = headlineViews[0]
        } else {
            DebugLog.e(TAG, "HeadlineView not found")
        }
    }

    /**
     * Uses the drawable the SDK already delivered when there is one; otherwise it loads the icon
     * from its uri through NativeObject. An ad without an icon clears the view to transparent. Any
     * non-null view is registered as the iconView.
     */
    private fun displayIcon(imageView: ImageView?) {
        if (imageView == null) return
        if (nativeAd?.icon != null) {
            if (nativeAd?.icon?.drawable != null) {
                imageView.setImageDrawable(nativeAd?.icon?.drawable)
            } else if (nativeAd?.icon?.uri != null && nativeObject != null) {
                nativeObject?.displayIcon(imageView, nativeAd?.icon?.uri.toString())
            }
        } else {
            imageView.setImageResource(android.R.color.transparent)
        }
        nativeAdView?.iconView = imageView
    }

    private fun registerClickView(clickView: View?) {
        if (clickView != null && nativeAdView != null) {
            nativeAdView?.callToActionView = clickView
        }
    }

    /**
     * Runs first during registration, so the NativeAdView is in the container before the headline
     * search walks its descendants.
     */
    private fun intAdChoiceView(container: NativeContainer?) {
        if (container != null) {
            container.resetContainer()
            nativeAdView?.let { container.addSubParent(it) }
        }
    }

    /**
     * Without a media container, it only warns when the ad is a video, since there is nowhere to
     * show it. With one, a video is attached at once through a MediaView. An image ad waits for
     * Glide to load its first image, then sets it as the main image and attaches the MediaView; an
     * ad with no images attaches nothing.
     */
    private fun displayMedia(mediaView: ViewGroup?) {
        if (mediaView == null) {
            val isVideoAd = nativeAd != null && nativeAd?.mediaContent != null && nativeAd?.mediaContent?.videoController != null && nativeAd?.mediaContent?.videoController!!.hasVideoContent()
            if (isVideoAd) {
                DebugLog.w(TAG,
                        "For Native Ad: 'Without cover' placement received video ad that cannot be displayed. \nTo prevent this issue and maximize revenue, configure your Google Ad Manager ad unit to \nexclude video ads. See: https://goo.gl/BMzTS2 (Media View Guide) and \nhttps://support.google.com/admanager/answer/7031536 (Native Ad Settings)")
            }
            return
        }
        if (nativeAd != null && nativeAdView != null && nativeAd?.mediaContent != null) {
            val googleMediaView = GoogleAdsFactory.mediaView(context)
            googleMediaView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val isVideoAd = nativeAd?.mediaContent?.videoController != null && nativeAd?.mediaContent?.videoController!!.hasVideoContent()
            if (isVideoAd) {
                nativeAd?.mediaContent?.let { googleMediaView.setMediaContent(it) }
                nativeAdView?.mediaView = googleMediaView
                // Replaces whatever the host media container held before.
                mediaView.removeAllViews()
                mediaView.addView(googleMediaView)
                return
            }
            if (nativeAd?.images.isNullOrEmpty()) return
            // The target is stored so destroy can cancel it. The callback rechecks nativeAd
            // because destroy may have cleared it before the image arrives.
            drawableTarget = Glide
                    .with(context)
                    .load(nativeAd!!.images[0].uri)
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            // DrawableUtils derives the scale type from the loaded drawable; a
                            // null result leaves the MediaView's current scale type.
                            val scaleType = DrawableUtils.getCoverImageScaleType(resource)
                            if (scaleType != null) googleMediaView.setImageScaleType(scaleType)
                            if (nativeAd != null) {
                                nativeAd?.mediaContent?.setMainImage(resource)
                                nativeAd?.mediaContent?.let { googleMediaView.setMediaContent(it) }
                                if (nativeAdView != null) nativeAdView?.mediaView = googleMediaView
                                mediaView.removeAllViews()
                                mediaView.addView(googleMediaView)
                            }
                        }

                        // When the request is cleared, for example by destroy, the main image is
                        // removed so the media content no longer holds the drawable Glide
                        // released.
                        override fun onLoadCleared(placeholder: Drawable?) {
                            if (nativeAd != null && nativeAd?.mediaContent != null) {
                                nativeAd?.mediaContent?.setMainImage(null)
                            }
                        }
                    })
        }
    }

    /**
     * Replaces the value normally set in load's callback; displayIcon reads it when loading the
     * icon from a uri.
     */
    fun setNativeObject(nativeObject: NativeObject) {
        this.nativeObject = nativeObject
    }

    /**
     * Replaces the ad normally stored by load's callback; registration and media display read this
     * field.
     */
    fun setNativeAd(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
    }

    /**
     * Clears the image request first, then drops the listener and the ad, so later clicks and late
     * image callbacks do nothing. The container, ad view and NativeObject are torn down last.
     */
    open fun destroy() {
        val manager = Glide.with(context)
        manager.clear(drawableTarget)
        drawableTarget = null
        mediationNativeAdListener = null
        nativeAd = null
        if (nativeContainer != null) {
            nativeContainer?.resetContainer()
            nativeContainer = null
        }
        if (nativeAdView != null) {
            nativeAdView?.destroy()
            nativeAdView = null
        }
        if (nativeObject != null) {
            nativeObject?.destroy()
            nativeObject = null
        }
    }

    /**
     * Maps configuration values 1, 2 and 3 to top-left, bottom-right and bottom-left. Any other
     * value, including 0 or a negative number, gives top-right; for example 2 yields
     * ADCHOICES_BOTTOM_RIGHT.
     */
    @NativeAdOptions.AdChoicesPlacement
    private fun getAdChoicePosition(configurationAdChoicePosition: Int): Int {
        return when (configurationAdChoicePosition) {
            1 -> NativeAdOptions.ADCHOICES_TOP_LEFT
            2 -> NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
            3 -> NativeAdOptions.ADCHOICES_BOTTOM_LEFT
            else -> NativeAdOptions.ADCHOICES_TOP_RIGHT
        }
    }

    /**
     * AD_UNIT_ID_KEY names the server parameter read in load, and ERROR_NO_AD_UNIT is the message
     * of the exception reported when that parameter is missing.
     */
    companion object {
        const val AD_UNIT_ID_KEY = "unitId"
        const val CONTENT_URL_KEY = "contentUrl"
        private const val TAG = "GoogleMediationNativeAd"
        const val ERROR_NO_AD_UNIT = "No AdUnitId found"
        const val ERROR_HEADLINE_VIEW_NOT_FOUND = "HeadlineView not found"
    }
}
