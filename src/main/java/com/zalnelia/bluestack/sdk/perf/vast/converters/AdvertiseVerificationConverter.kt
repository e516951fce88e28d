/*
 * Builds the renderer's AdvertiseVerification from the SDK-side one. It passes the vendor key,
 * verification parameters and JavaScript resource URL straight through, in that constructor order.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.AdvertiseVerification

class AdvertiseVerificationConverter {

    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.AdvertiseVerification): AdvertiseVerification {
        return AdvertiseVerification(
            input.vendorKey,
            input.verificationParameters,
            input.javaScriptResourceUrl
        )
    }
}
