/*
 * Wraps the SDK-side media file's URL in the renderer's MediaFile; no other field is carried over.
 */
package com.zalnelia.bluestack.sdk.perf.vast.converters

import com.zalnelia.bluestack.renderer.vast.config.MediaFile

class MediaFileConverter {

    fun convert(input: com.zalnelia.bluestack.sdk.perf.vast.util.MediaFile): MediaFile {
        return MediaFile(input.mediaUrl)
    }
}
