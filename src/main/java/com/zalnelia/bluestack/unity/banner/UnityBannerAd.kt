/*
 * Wraps a BlueStack BannerView for a Unity activity. It places the banner in a RelativeLayout
 * container laid over the activity's content, positions that container by a position code, by
 * custom dp coordinates or inside a clipping mask, and forwards the banner's listener callbacks to
 * a UnityBannerAdListener. A create method must run first, because it builds the view and
 * container that show, hide, setMask, setPosition and load act on. Placement state is cached in
 * fields, and each placement change goes through updateAdContainerLayout, which turns that state
 * into FrameLayout margins and gravity. destroy drops the listener and tears down the banner,
 * container and mask.
 */
package com.zalnelia.bluestack.unity.banner

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.zalnelia.bluestack.RequestOptions
import com.zalnelia.bluestack.banner.BannerAdSize
import com.zalnelia.bluestack.banner.BannerView
import com.zalnelia.bluestack.banner.BannerViewListener
import com.zalnelia.bluestack.unity.UnityBlueStackError
import com.zalnelia.bluestack.util.DebugLog as Logger
import com.zalnelia.bluestack.util.Size
import unnamed.BannerAdUtils

/**
 * Both create methods register this object as the BannerView's listener, so load and resize
 * results come back through the overrides at the bottom. onAdLoad and onResize post their view
 * work with runOnUiThread.
 */
class UnityBannerAd(
    private val unityPlayerActivity: Activity,
    private var unityBannerAdListener: UnityBannerAdListener?
) : BannerViewListener {

    private var tag = "BannerAd"
    private var bannerView: BannerView? = null
    private var adContainer: RelativeLayout? = null
    // 1: bottom, 2: custom position, other codes are mapped by BannerAdUtils
    private var adPosition: Int = 1
    /**
     * Banner height in dp, set by setSize, onAdLoad and onResize, and converted to pixels only in
     * updateAdContainerLayout.
     */
    private var adHeight = 0
    /**
     * Banner width in dp, where -1 means full width (MATCH_PARENT); onAdLoad overwrites it with
     * the measured width whenever that is positive.
     */
    private var adWidth = 0
    /**
     * Custom coordinates in dp, used only when adPosition is 2 and both are non-null.
     */
    private var customPositionX: Int? = null
    private var customPositionY: Int? = null
    private var maskContainer: FrameLayout? = null
    /**
     * Mask geometry in pixels, cached so setMask can skip repeated calls and layout can offset the
     * container by the mask origin; it is all zero when there is no mask.
     */
    private var maskLeftPx = 0
    private var maskTopPx = 0
    private var maskWidthPx = 0
    private var maskHeightPx = 0
    /**
     * Taken once at construction; its widthPx, heightPx and density serve for centering and unit
     * conversion.
     */
    private var screen = BannerAdUtils.updateSnapshot(unityPlayerActivity)
    private var useSafeArea = true

    // region Utility
    private fun updateAdContainerLayout() {
        // The cast assumes the container's layoutParams are FrameLayout.LayoutParams. There are
        // three cases: custom position, code position inside a mask, and code position by gravity.
        adContainer?.let { container ->
            val params = container.layoutParams as FrameLayout.LayoutParams
            val isFullWidth = adWidth == -1
            params.width = if (isFullWidth) FrameLayout.LayoutParams.MATCH_PARENT
            else BannerAdUtils.dpToPx(unityPlayerActivity, adWidth).toInt()
            params.height = BannerAdUtils.dpToPx(unityPlayerActivity, adHeight).toInt()
            val hasMask = maskContainer != null
            val customX = customPositionX
            val customY = customPositionY
            // Code 2 with a null coordinate falls through to the code-position branch.
            val useCustomPosition = adPosition == 2 && customX != null && customY != null
            if (useCustomPosition) {
                val xPixels = BannerAdUtils.dpToPx(unityPlayerActivity, customX!!).toInt()
                val yPixels = BannerAdUtils.dpToPx(unityPlayerActivity, customY!!).toInt()
                params.gravity = Gravity.TOP or Gravity.START
                if (hasMask) {
                    // adjust offset relative to mask
                    params.leftMargin = xPixels - maskLeftPx
                    params.topMargin = yPixels - maskTopPx
                } else {
                    params.leftMargin = xPixels
                    params.topMargin = yPixels
                }
                // keep right/bottom margins neutral while custom position
                params.rightMargin = 0
                params.bottomMargin = 0
            } else {
                val safeInsets = if (useSafeArea) BannerAdUtils.getSafeInsets(unityPlayerActivity) else BannerAdUtils.Insets()
                if (hasMask) {
                    params.gravity = Gravity.TOP or Gravity.START
                    // Inside a mask, gravity cannot anchor to the screen, so centering is computed
                    // by hand: a 1080px screen and a 320px banner with a mask left of 0 give a
                    // leftMargin of 380.
                    params.leftMargin = if (params.width == FrameLayout.LayoutParams.MATCH_PARENT) 0
                    else (screen.widthPx - params.width) / 2 - maskLeftPx
                    // Code 1 pins the banner above the bottom inset, and any other code puts it
                    // below the top inset. For example, heightPx 2000, height 150, inset 50 and
                    // mask top 0 give a topMargin of 1800.
                    params.topMargin = if (adPosition == 1) {
                        screen.heightPx - params.height - safeInsets.bottom - maskTopPx
                    } else {
                        safeInsets.top - maskTopPx
                    }
                    params.rightMargin = 0
                    params.bottomMargin = 0
                } else {
                    // Without a mask, gravity does the anchoring and the margins only keep the
                    // banner out of the insets, which are zero when useSafeArea is false.
                    params.gravity = BannerAdUtils.getLayoutGravityFromPositionCode(adPosition)
                    if (adPosition == 1) {
                        params.bottomMargin = safeInsets.bottom
                        params.topMargin = 0
                    } else {
                        params.topMargin = safeInsets.top
                        params.bottomMargin = 0
                    }
                    params.leftMargin = safeInsets.left
                    params.rightMargin = safeInsets.right
                }
            }
            // Reassigning layoutParams is what triggers a new layout pass for the changed margins.
            container.layoutParams = params
        }
    }

    /**
     * Builds a transparent frame at the given pixel origin and size that clips its children, so
     * the container inside shows only where it overlaps this rectangle.
     */
    private fun buildMaskContainer(xPx: Int, yPx: Int, wPx: Int, hPx: Int): FrameLayout {
        val container = FrameLayout(unityPlayerActivity)
        container.clipChildren = true
        container.clipToPadding = true
        container.setBackgroundColor(Color.TRANSPARENT)
        container.layoutParams = FrameLayout.LayoutParams(wPx, hPx).also {
            it.gravity = Gravity.TOP or Gravity.START
            it.leftMargin = xPx
            it.topMargin = yPx
        }
        return container
    }
    // endregion

    // region Lifecycle & Cleanup

    private fun cleanupBannerView() {
        // Detaches the banner from whatever parent holds it before destroying it.
        bannerView?.apply {
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }
        bannerView = null
    }

    /**
     * Also forgets the custom coordinates, so later layouts cannot reuse them.
     */
    private fun cleanupAdContainer() {
        adContainer?.apply {
            removeAllViews()
            (parent as? ViewGroup)?.removeView(this)
        }
        adContainer = null
        customPositionX = null
        customPositionY = null
    }

    /**
     * Removes only the frame; destroy runs cleanupAdContainer first, which pulls the container out
     * of it.
     */
    private fun cleanupMask() {
        maskContainer?.apply {
            (parent as? ViewGroup)?.removeView(this)
        }
        maskContainer = null
        maskLeftPx = 0
        maskTopPx = 0
        maskWidthPx = 0
        maskHeightPx = 0
    }
    // endregion

    // region BannerView init helpers
    fun createBannerAd(placementId: String, adPosition: Int, useSafeArea: Boolean) {
        Logger.d(tag, "Create BannerAd, placementId: $placementId adPosition $adPosition useSafeArea $useSafeArea")
        bannerView = BannerViewFactory.createBannerView(unityPlayerActivity)
        bannerView?.bannerViewListener = this
        bannerView?.placementId = placementId
        // Clears custom coordinates so layout uses the position code.
        this.adPosition = adPosition
        this.useSafeArea = useSafeArea
        customPositionX = null
        customPositionY = null
        // The container goes straight onto the activity's content view and stays empty until
        // onAdLoad adds the banner.
        adContainer = BannerAdUtils.createAdContainer(unityPlayerActivity)
        unityPlayerActivity.addContentView(adContainer, adContainer?.layoutParams)
    }

    /**
     * Sets code 2 with both coordinates, so layouts place the container x,y dp from the top-left;
     * useSafeArea keeps its current value.
     */
    fun createBannerAdWithCustomPosition(placementId: String, x: Int, y: Int) {
        Logger.d(tag, "Create BannerAd with custom position, placementId: $placementId x: $x y: $y")
        bannerView = BannerViewFactory.createBannerView(unityPlayerActivity)
        bannerView?.bannerViewListener = this
        bannerView?.placementId = placementId
        this.adPosition = 2
        customPositionX = x
        customPositionY = y
        adContainer = BannerAdUtils.createAdContainer(unityPlayerActivity)
        unityPlayerActivity.addContentView(adContainer, adContainer?.layoutParams)
    }
    // endregion

    // region BannerView API entry points

    fun destroy() {
        Logger.d(tag, "destroy")
        // The listener is cleared first so no callback reaches Unity during teardown; the
        // container is removed before the mask that may hold it.
        unityBannerAdListener = null
        cleanupBannerView()
        cleanupAdContainer()
        cleanupMask()
    }

    fun getAdPosition(): Int = adPosition

    fun getBannerView(): BannerView? = bannerView

    fun getUnityBannerAdListener(): UnityBannerAdListener? = unityBannerAdListener

    fun hide() {
        Logger.d(tag, "hide")
        // GONE rather than INVISIBLE, so the container takes no space and gets no touches; the
        // listener is notified even when no container exists.
        adContainer?.visibility = View.GONE
        unityBannerAdListener?.onBannerHide()
    }

    fun load(loadRequest: RequestOptions?) {
        // A null request falls back to the banner's default load.
        if (loadRequest != null) {
            bannerView?.load(loadRequest)
        } else {
            bannerView?.load()
        }
    }

    fun load() {
        bannerView?.load()
    }

    /**
     * Replaces the reference without attaching it or relaying it out.
     */
    fun setAdContainer(adContainer: RelativeLayout) {
        this.adContainer = adContainer
    }

    /**
     * Replaces the reference without setting the listener or placement.
     */
    fun setBannerView(mBannerView: BannerView) {
        bannerView = mBannerView
    }

    fun setCustomPosition(x: Int, y: Int) {
        // Repeated coordinates are ignored; a new pair switches to code 2 and relays out at once.
        if (customPositionX != x || customPositionY != y) {
            adPosition = 2
            customPositionX = x
            customPositionY = y
            updateAdContainerLayout()
        }
    }

    fun setMask(xDp: Int, yDp: Int, wDp: Int, hDp: Int) {
        Logger.d(tag, "setMask: x: $xDp y: $yDp w: $wDp h: $hDp")
        // Before a create call there is no container, so the mask is ignored.
        val container = adContainer ?: return
        val xPx = BannerAdUtils.dpToPx(unityPlayerActivity, xDp).toInt()
        val yPx = BannerAdUtils.dpToPx(unityPlayerActivity, yDp).toInt()
        val wPx = BannerAdUtils.dpToPx(unityPlayerActivity, wDp).toInt()
        val hPx = BannerAdUtils.dpToPx(unityPlayerActivity, hDp).toInt()
        val existingMask = maskContainer
        // If mask already exists & dimensions unchanged, nothing to do.
        if (existingMask != null &&
            maskLeftPx == xPx && maskTopPx == yPx && maskWidthPx == wPx && maskHeightPx == hPx) return
        // Update cached mask geometry now (so layout is computed with new values).
        maskLeftPx = xPx; maskTopPx = yPx; maskWidthPx = wPx; maskHeightPx = hPx
        // An existing mask is moved and resized in place, with the container kept inside it.
        if (existingMask != null) {
            (existingMask.layoutParams as FrameLayout.LayoutParams).also {
                it.leftMargin = xPx
                it.topMargin = yPx
                it.width = wPx
                it.height = hPx
            }.let { existingMask.layoutParams = it }
        } else {
            // For a first mask, the container is moved from the content view into the new frame,
            // and the frame then goes onto the content view.
            val newMask = buildMaskContainer(xPx, yPx, wPx, hPx)
            (container.parent as? ViewGroup)?.removeView(container)
            newMask.addView(container)
            unityPlayerActivity.addContentView(newMask, newMask.layoutParams)
            maskContainer = newMask
        }
        // Needed because the container's margins are relative to maskLeftPx and maskTopPx.
        updateAdContainerLayout() // reposition with new mask values
    }

    fun removeMask() {
        Logger.d(tag, "removeMask")
        // Does nothing when there is no mask or no container.
        val mask = maskContainer ?: return
        val container = adContainer ?: return

        mask.removeView(container)
        (mask.parent as? ViewGroup)?.removeView(mask)

        maskContainer = null
        maskLeftPx = 0
        maskTopPx = 0
        maskWidthPx = 0
        maskHeightPx = 0

        // The container goes back onto the content view, and its margins are recomputed relative
        // to the screen rather than the mask.
        unityPlayerActivity.addContentView(container, container.layoutParams)
        updateAdContainerLayout()
    }

    fun setPosition(adPosition: Int) {
        Logger.d(tag, "setPosition: $adPosition")
        // Leaving code 2 drops the custom coordinates, so returning to 2 through setPosition alone
        // gives code placement.
        val wasCustom = this.adPosition == 2
        val isCustom = adPosition == 2
        this.adPosition = adPosition
        // clear custom coordinates when switching away from custom
        if (wasCustom && !isCustom) {
            customPositionX = null
            customPositionY = null
        }
        updateAdContainerLayout()
    }

    fun setSize(adSize: String, adHeight: Int, adWidth: Int) {
        Logger.d(tag, "setSize adSize: $adSize, height: $adHeight, width: $adWidth")
        // Only stores the dimensions and the named BannerAdSize; the container is not relaid out
        // here, so the values take effect at the next layout, such as on load or a position
        // change.
        this.adHeight = adHeight
        this.adWidth = adWidth
        bannerView?.adSize = BannerAdSize.fromName(adSize)
    }

    fun show() {
        adContainer?.visibility = View.VISIBLE
        unityBannerAdListener?.onBannerDisplay()
    }
    // endregion

    // region BannerViewListener
    override fun onAdLoad(adHeight: Int) {
        // The reported height replaces the one given to setSize; the width is recomputed below.
        this.adHeight = adHeight

        unityPlayerActivity.runOnUiThread {
            // Removes any earlier banner before adding the current one.
            adContainer?.removeAllViews()
            adContainer?.addView(bannerView, BannerAdUtils.createAdViewLayoutParam())
            bannerView?.let { view ->
                // Force a layout measurement pass to ensure width/height are known.
                view.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED))
                // The measured width is in pixels and becomes dp through the snapshot density
                // (960px / 3.0 = 320dp); a positive value also replaces a full-width -1.
                val measuredWidthPx = view.measuredWidth
                if (measuredWidthPx > 0) {
                    adWidth = (measuredWidthPx / screen.density).toInt()
                    Logger.d(tag, "bannerView measuredWidthPx: $measuredWidthPx px")
                } else {
                    Logger.w(tag, "couldn't get a proper width from bannerView, measuredWidthPx: $measuredWidthPx px")
                }
            }
            bannerView?.setBackgroundColor(Color.TRANSPARENT)
            // Runs after the width update, so the container matches the measured banner.
            updateAdContainerLayout()
            // When the width is still -1, Unity gets the full screen width in dp, so 1080px at
            // density 2.75 gives 392.
            val resolvedWidthDp = if (adWidth == -1) {
                (screen.widthPx / screen.density).toInt()
            } else adWidth
            Logger.d(tag, "ad loaded: resolvedWidth ${resolvedWidthDp}dp, preferredHeight ${adHeight}dp")
            unityBannerAdListener?.onBannerDidLoad(resolvedWidthDp, adHeight)
        }
    }

    override fun onAdRefresh() {
        Logger.d(tag, "ad refreshed")
        unityBannerAdListener?.onBannerDidRefresh()
    }

    override fun onAdClick() {
        Logger.d(tag, "ad clicked")
        unityBannerAdListener?.onAdClicked()
    }

    override fun onAdFailToLoad(exception: Exception) {
        Logger.w(tag, "load failed: $exception")
        // The exception is converted with UnityBlueStackError.from, and no views change.
        unityBannerAdListener?.onBannerDidFailed(UnityBlueStackError.from(exception))
    }

    override fun onAdFailToRefresh(exception: Exception) {
        Logger.w(tag, "refresh failed: $exception")
        unityBannerAdListener?.onBannerDidFailToRefresh(UnityBlueStackError.from(exception))
    }

    override fun onResize(size: Size) {
        Logger.d(tag, "ad resized: width ${size.width}dp height ${size.height}dp")
        // The new size is stored at once, while the layout and the Unity callback run on the UI
        // thread.
        this.adHeight = size.height
        this.adWidth = size.width
        unityPlayerActivity.runOnUiThread {
            updateAdContainerLayout()
            unityBannerAdListener?.onBannerResize(size.width, size.height)
        }
    }
    // endregion
}
