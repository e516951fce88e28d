/*
 * Native-ad adapter configuration: two Bundles passed to AdapterConfig, empty by default, plus a
 * NativeAdPreference.
 */
package com.zalnelia.bluestack.mediation

import android.os.Bundle

import com.zalnelia.bluestack.nativead.NativeAdPreference

class NativeAdMediationConfiguration(
    serverParameters: Bundle = Bundle(),
    mediationExtras: Bundle = Bundle(),
    val nativeAdPreference: NativeAdPreference
): AdapterConfig(serverParameters, mediationExtras)
