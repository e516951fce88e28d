/*
 * Holds the param keys that ParamUtils reads for a forced ad frame size.
 */
package com.zalnelia.bluestack.mediation

internal object ConfigParams {
    const val forceSizeHeight: String = "forceSizeHeight"
    const val forceSizeWidth: String = "forceSizeWidth"
}
