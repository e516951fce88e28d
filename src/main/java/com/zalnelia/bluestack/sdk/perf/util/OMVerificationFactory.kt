package com.zalnelia.bluestack.sdk.perf.util

import com.zalnelia.bluestack.renderer.CreativeContent
import com.zalnelia.bluestack.renderer.InjectionScript

/**
 * A script the HTML creative gets in its head: the MRAID bridge or an OM verification script.
 */
typealias OMVerification = InjectionScript

internal object OMVerificationFactory {
    fun createMraid(): OMVerification = InjectionScript(content = CreativeContent.Url("mraid.js"))

    fun create(url: String): OMVerification = InjectionScript(content = CreativeContent.Url(url))
}
