/*
 * Optional OM script URLs, vendor key and verification parameters; each may be null.
 */
package com.zalnelia.bluestack.renderer

data class OmSettings(
    val scriptUrl: String?,
    val verificationScriptUrl: String?,
    val vendorKey: String?,
    val verificationParams: String?,
)
