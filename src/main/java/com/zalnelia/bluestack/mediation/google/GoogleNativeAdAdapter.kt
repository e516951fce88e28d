/*
 * Adapts a Google Mobile Ads native ad into the SDK's NativeObject and binds it to the host's
 * views. loadAd builds the ad options and an AdLoader, and the subclass's startLoad sends the
 * request. On success, onNativeAdLoaded stores the Google ad, builds a NativeObject from its
 * fields and keeps the MediationNativeAdListener that onSuccess returns. Later,
 * registerViewForInteraction wraps the container in a NativeAdView, registers the headline, icon,
 * call-to-action and media views, then hands over the ad. The ad, the NativeObject, the ad view,
 * the container and the Glide request are shared fields that release empties.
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
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Subclasses supply only startLoad, which decides how the finished AdLoader issues its request.
 * Every field below is filled by the load callback or by view registration.
 */
abstract class GoogleNativeAdAdapter(private val context: Context) : NativeObjectListener {
    /**
     * Set by onNativeAdLoaded and read by every binding step and by CoverImageTarget; until a load
     * succeeds, binding has no ad data to attach.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Stays null until onSuccess returns it, so errors and clicks that arrive before a successful
     * load are not forwarded.
     */
    private var mediationListener: MediationNativeAdListener? = null
    private var nativeObject: NativeObject? = null
    private var adView: NativeAdView? = null
    /**
     * The pending cover-image download, kept so release can cancel it.
     */
    private var iconRequest: Target<Drawable>? = null
    /**
     * Kept so release can reset the container it filled.
     */
    private var container: NativeContainer? = null

    /**
     * The Glide request is cleared while nativeAd is still set, so CoverImageTarget.onLoadCleared
     * can reset the main image before the ad reference is dropped.
     */
    open fun release() {
        Glide.with(context).clear(iconRequest)
        iconRequest = null
        mediationListener = null
        nativeAd = null
        if (container != null) {
            container!!.resetContainer()
            container = null
        }
        if (adView != null) {
            adView!!.destroy()
            adView = null
        }
        if (nativeObject != null) {
            nativeObject!!.destroy()
            nativeObject = null
        }
    }

    protected fun getContext(): Context = context

    protected abstract fun startLoad(adLoader: AdLoader, config: NativeAdMediationConfiguration)

    /**
     * A missing unitId ends the load through onError without building a loader. Otherwise, success
     * arrives through the forNativeAd callback, and failures and clicks arrive through
     * GoogleAdListener.
     */
    fun loadAd(nativeAdMediationConfiguration: NativeAdMediationConfiguration, mediationAdLoadListener: MediationAdLoadListener<NativeObject, MediationNativeAdListener?>) {
        val adapterListener = this
        val builder = NativeAdOptions.Builder()
        val nativeAdPreference = nativeAdMediationConfiguration.nativeAdPreference
        val mediatedNativeAdOptions = builder.setAdChoicesPlacement(mapAdChoicePosition(nativeAdPreference.adChoicePosition))
            .setReturnUrlsForImageAssets(nativeAdPreference.shouldReturnUrlsForImageAsset)
            .setVideoOptions(VideoOptions.Builder().setStartMuted(false).build())
            .build()

        val adUnitId = nativeAdMediationConfiguration.serverParameters.getString("unitId")
        if (adUnitId == null) {
            mediationAdLoadListener.onError(Exception("No AdUnitId found"))
            return
        }

        val builderTwo = GoogleAdViewFactory.createAdLoaderBuilder(context, adUnitId)
        builderTwo.forNativeAd { googleNativeAd ->
            onNativeAdLoaded(adapterListener, mediationAdLoadListener, googleNativeAd)
        }.withNativeAdOptions(mediatedNativeAdOptions)
            .withAdListener(GoogleAdListener(mediationAdLoadListener, adapterListener))

        val adLoader = builderTwo.build()
        // Only the subclass knows how to send the request, so the loader is handed to startLoad
        // rather than loaded here.
        startLoad(adLoader, nativeAdMediationConfiguration)
    }

    private fun onNativeAdLoaded(adapter: GoogleNativeAdAdapter, listener: MediationAdLoadListener<NativeObject, MediationNativeAdListener?>, googleNativeAd: NativeAd) {
        adapter.nativeAd = googleNativeAd
        adapter.nativeObject = adapter.buildNativeObject(googleNativeAd, adapter.context)
        // nativeObject was assigned on the previous line, so the non-null assertion holds; the
        // listener that onSuccess returns becomes the target for later errors and clicks.
        adapter.mediationListener = listener.onSuccess(adapter.nativeObject!!)
    }

    // Maps the SDK's ad choices position to the Google Ads placement constant.
    private fun mapAdChoicePosition(position: Int): Int {
        return when (position) {
            1 -> NativeAdOptions.ADCHOICES_TOP_LEFT
            2 -> NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
            3 -> NativeAdOptions.ADCHOICES_BOTTOM_LEFT
            else -> NativeAdOptions.ADCHOICES_TOP_RIGHT
        }
    }

    /**
     * Copies each text field only when the Google ad has it, takes just the first image as the
     * cover URL and always sets the content display type and badge when an ad is given. A null ad
     * yields an empty NativeObject.
     */
    private fun buildNativeObject(googleNativeAd: NativeAd?, context: Context): NativeObject {
        val nativeObject = NativeObject(context, this, null)
        if (googleNativeAd != null) {
            googleNativeAd.headline?.let {
                nativeObject.setTitle(googleNativeAd.headline)
            }
            googleNativeAd.advertiser?.let {
                nativeObject.setSocialContext(googleNativeAd.advertiser)
            }
            googleNativeAd.body?.let {
                nativeObject.setBody(googleNativeAd.body)
            }
            googleNativeAd.callToAction?.let {
                nativeObject.setCallToAction(googleNativeAd.callToAction)
            }
            if (googleNativeAd.images != null && googleNativeAd.images.size > 0) {
                nativeObject.setAdCoverImageUrl("${googleNativeAd.images[0].uri}")
            }
            val icon = googleNativeAd.icon
            icon?.let {
                nativeObject.setAdIconUrl("${icon.uri}")
            }
            googleNativeAd.price?.let {
                nativeObject.setPriceText(googleNativeAd.price)
            }
            nativeObject.setDisplayType(DisplayType.DisplayTypeContent)
            // The badge view is rendered into a bitmap so the NativeObject carries an image rather
            // than a view.
            nativeObject.setBadge(SDKUtils.getBitmapFromView(NativeObject.getBadge(context)))
        }
        return nativeObject
    }

    /**
     * A null container is reported to the listener, if one exists, and nothing is built.
     * Otherwise, the ad view is attached first so later steps register views inside it.
     * setNativeAd runs last, after every asset view is registered.
     */
    override fun registerViewForInteraction(container: NativeContainer?, coverImage: ViewGroup?, icon: ImageView?, callToActionView: View?) {
        if (container == null) {
            if (mediationListener != null) {
                mediationListener!!.onNativeAdError(IllegalArgumentException("NativeContainer container can't be null"))
            }
            return
        }
        this.container = container
        adView = GoogleAdViewFactory.createNativeAdView(context)
        // -1 is MATCH_PARENT, so the ad view fills the container.
        adView?.layoutParams = FrameLayout.LayoutParams(-1, -1)
        attachAdView(container)
        bindHeadlineView(container)
        bindIcon(icon)
        bindCallToActionView(callToActionView)
        bindMediaView(coverImage)
        if (nativeAd != null) {
            adView?.setNativeAd(nativeAd!!)
        }
    }

    private fun attachAdView(container: NativeContainer?) {
        if (container != null) {
            // The container is emptied before the new ad view goes in, so repeated registration
            // doesn't stack ad views.
            container.resetContainer()
            if (adView != null) {
                container.addSubParent(adView!!)
            }
        }
    }

    /**
     * The headline view is found by content: the first TextView in descendant order whose text
     * equals the ad's headline. For example, if the title and another label show the same text,
     * the earlier one in the tree is registered.
     */
    private fun bindHeadlineView(container: NativeContainer) {
        val headlineViews = container.descendants
            .filter { view -> isHeadlineView(view) }
            .toList()

        if (!headlineViews.isEmpty()) {
            adView?.setHeadlineView(headlineViews.firstOrNull())
        } else {
            DebugLog.e("GoogleMediationNativeAd", "HeadlineView not found")
        }
    }

    /**
     * If nativeAd is null, the text is compared against null.
     */
    private fun isHeadlineView(view: View): Boolean {
        return view is TextView
                && view.getText() == nativeAd?.headline
    }

    /**
     * The icon is set from the ad's drawable first, then from its URI through the NativeObject. It
     * is made transparent when the ad has no icon. The view is registered as the icon view
     * whenever it is non-null.
     */
    private fun bindIcon(icon: ImageView?) {
        if (icon == null) {
            return
        }
        val nAdIcon = nativeAd?.icon
        if (nAdIcon != null) {
            val drawable = nAdIcon.drawable
            if (drawable != null) {
                icon.setImageDrawable(drawable)
            } else if (nativeObject != null) {
                val uri = nAdIcon.uri
                if (uri != null) {
                    nativeObject!!.displayIcon(icon, "$uri")
                }
            }
        } else {
            icon.setImageResource(android.R.color.transparent)
        }
        adView?.iconView = icon
    }

    private fun bindCallToActionView(callToActionView: View?) {
        if (callToActionView != null) {
            adView?.callToActionView = callToActionView
        }
    }

    /**
     * With a cover view, a video ad is shown right away in a new MediaView. Otherwise the first
     * image is downloaded and shown by CoverImageTarget. If the ad, the ad view, the media content
     * or the images are missing, nothing is shown. Without a cover view, only a video ad is
     * logged, because it has nowhere to play.
     */
    private fun bindMediaView(coverImage: ViewGroup?) {
        if (coverImage != null) {
            if (this.nativeAd == null || adView == null || nativeAd!!.mediaContent == null) {
                return
            }
            val mediaView = GoogleAdViewFactory.createMediaView(context)
            mediaView.layoutParams = ViewGroup.LayoutParams(-1, -1)
            if (nativeAd!!.mediaContent!!.videoController != null && nativeAd!!.mediaContent!!.videoController.hasVideoContent()
            ) {
                mediaView.setMediaContent(nativeAd!!.mediaContent!!)
                adView!!.mediaView = mediaView
                // Old cover content is removed so that the media view is the only child.
                coverImage.removeAllViews()
                coverImage.addView(mediaView)
                return
            }
            if (nativeAd!!.images.isNullOrEmpty()) {
                return
            }
            // The request is stored so that release can cancel it before it completes.
            iconRequest = Glide.with(context)
                .load(nativeAd!!.images[0].uri)
                .into(CoverImageTarget(mediaView, this, coverImage))
        } else {
            val nativeAdMediaContent = nativeAd?.mediaContent
            if (nativeAdMediaContent != null && nativeAdMediaContent.videoController != null && nativeAdMediaContent.videoController.hasVideoContent()
            ) {
                DebugLog.w("GoogleMediationNativeAd", "For Native Ad: 'Without cover' placement received video ad that cannot be displayed. \nTo prevent this issue and maximize revenue, configure your Google Ad Manager ad unit to \nexclude video ads. See: https://goo.gl/BMzTS2 (Media View Guide) and \nhttps://support.google.com/admanager/answer/7031536 (Native Ad Settings)")
            }
        }
    }

    /**
     * A load failure becomes an exception carrying Google's message. Clicks are forwarded only
     * once a listener exists, that is, after a successful load.
     */
    class GoogleAdListener(private val listener: MediationAdLoadListener<NativeObject, MediationNativeAdListener?>, private val adapter: GoogleNativeAdAdapter) : AdListener() {
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            listener.onError(java.lang.Exception(loadAdError.message))
        }

        override fun onAdClicked() {
            if (adapter.mediationListener != null) {
                adapter.mediationListener!!.onAdClicked()
            }
        }
    }

    // Shows the downloaded cover image in the media view when the ad has no video.
    class CoverImageTarget(private val mediaView: MediaView, private val adapter: GoogleNativeAdAdapter, private val coverImage: ViewGroup?) : CustomTarget<Drawable>() {
        /**
         * The scale type is picked from the downloaded drawable. The drawable then replaces the
         * media content's main image before setMediaContent, so the MediaView renders the
         * downloaded image. If the adapter has already dropped its ad, the result is ignored.
         */
        override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
            val coverImageScaleType = DrawableUtils.getCoverImageScaleType(drawable)
            if (coverImageScaleType != null) {
                mediaView.setImageScaleType(coverImageScaleType)
            }
            if (adapter.nativeAd != null) {
                adapter.nativeAd!!.mediaContent?.mainImage = drawable
                adapter.nativeAd!!.mediaContent?.let { mediaView.setMediaContent(it) }
                adapter.adView?.mediaView = mediaView
                coverImage!!.removeAllViews()
                coverImage.addView(mediaView)
            }
        }

        /**
         * Called when release clears the request; the ad's main image is reset to null.
         */
        override fun onLoadCleared(drawable: Drawable?) {
            if (adapter.nativeAd != null) {
                adapter.nativeAd!!.mediaContent?.setMainImage(null)
            }
        }
    }

    companion object
}
