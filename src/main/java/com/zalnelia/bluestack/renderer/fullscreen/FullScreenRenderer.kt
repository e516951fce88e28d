/*
 * Picks the renderer for a full-screen ad. A header of type AppOpenAdHeader yields a
 * HeaderAdRenderer. Any other header, or no full-screen config or header at all, yields a
 * CloseableAdRenderer whose container is built from the close button image, its position and a
 * flag for VAST creative data.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.content.Context
import android.view.View
import com.zalnelia.bluestack.renderer.AdViewFactory
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.AppOpenAdHeader
import com.zalnelia.bluestack.renderer.VastAdCreativeData

internal interface FullScreenRenderer {
    fun createView(adCreativeView: View, onClose: () -> Unit): View

    fun destroy()

    companion object RendererFactory {
        fun create(context: Context, adCreativeModel: AdCreativeModel): FullScreenRenderer {
            // A non-null header that is not an AppOpenAdHeader builds the same closeable container
            // as a null header.
            return adCreativeModel.fullScreenConfig?.fullScreenHeader?.let { header ->
                if (header is AppOpenAdHeader) {
                    HeaderAdRenderer(context, header)
                } else {
                    CloseableAdRenderer(
                        AdViewFactory.createCloseableContainer(
                            context,
                            adCreativeModel.closeButton.closeImageUrl,
                            adCreativeModel.closeButton.closePosition,
                            adCreativeModel.adCreativeData is VastAdCreativeData
                        )
                    )
                }
            } ?: CloseableAdRenderer(
                AdViewFactory.createCloseableContainer(
                    context,
                    adCreativeModel.closeButton.closeImageUrl,
                    adCreativeModel.closeButton.closePosition,
                    adCreativeModel.adCreativeData is VastAdCreativeData
                )
            )
        }
    }
}
