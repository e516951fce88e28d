/*
 * Creates Google native ad views and loaders behind one object, so callers obtain these instances
 * through it instead of calling the constructors directly.
 */
package com.zalnelia.bluestack.mediation.google

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView

object GoogleAdViewFactory {
    fun createNativeAdLoader(context: Context): GoogleNativeAdLoader =
        GoogleNativeAdLoader(context)

    fun createMediaView(context: Context): MediaView =
        MediaView(context)

    fun createNativeAdView(context: Context): NativeAdView =
        NativeAdView(context)

    /**
     * Returns an unbuilt AdLoader.Builder for the ad unit, so the caller still adds listeners and
     * options before building.
     */
    fun createAdLoaderBuilder(
        context: Context,
        adUnit: String
    ): AdLoader.Builder =
        AdLoader.Builder(context, adUnit)
}
