/*
 * Fills macros in ad content by handing it, with this response's ad id, click URL, request builder
 * and publisher id, to PerfUtils.applayMacro.
 */
package com.zalnelia.bluestack.sdk.perf.util

import com.zalnelia.bluestack.renderer.ContentTransformer
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

internal class MacroSubstitutor(private val adResponse: RequestAdResponse) :ContentTransformer{
    override fun transform(content: String): String =
        PerfUtils.applayMacro(
            content,
            adResponse.adId,
            adResponse.urlClick,
            adResponse.requestBuilder,
            adResponse.publisherId
        )
}
