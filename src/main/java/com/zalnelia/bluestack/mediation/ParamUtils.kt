/*
 * Reads an optional forced frame size from params, returning null unless both size keys are
 * present and parse as integers.
 */
package com.zalnelia.bluestack.mediation

import com.zalnelia.bluestack.util.Frame

internal object ParamUtils {
    @JvmStatic
    fun parseForceSize(parameters: Map<String, String>?): Frame? {
        if (parameters.isNullOrEmpty()) {
            return null
        }

        val height = parameters[ConfigParams.forceSizeHeight]
        val width = parameters[ConfigParams.forceSizeWidth]

        return if (height != null && width != null) {
            try {
                // For example, width "320" and height "50" give Frame(320, 50), while height "5O"
                // makes parseInt throw, so the result is null.
                val forceSize = Frame(Integer.parseInt(width), Integer.parseInt(height))
                forceSize
            } catch (ex: Exception) {
                null
            }
        } else {
            null
        }
    }
}
