/*
 * Holds an optional function that builds a NativeAdTemplate from NativeAdAssets. It is null by
 * default, meaning no such function is supplied.
 */
package ad.response

import nativead.ui.NativeAdTemplate

data class AdAdapterCustomizationFactories(
    @get:JvmSynthetic val nativeAdViewBinderFactory: ((NativeAdAssets) -> NativeAdTemplate)? = null,
) {
    override fun toString(): String {
        return "SASAdAdapterCustomizationFactories(nativeAdViewBinderFactory=$nativeAdViewBinderFactory)"
    }
}
