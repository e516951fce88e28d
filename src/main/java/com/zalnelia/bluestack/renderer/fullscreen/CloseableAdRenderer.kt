/*
 * Adapts a CloseableContainer to the renderer contract. createView puts the creative into the
 * container at full size and wires its close button to onClose. handleCommand runs the container's
 * countdown for the given delay and calls back when it ends, and destroy empties the container.
 */
package com.zalnelia.bluestack.renderer.fullscreen

import android.view.View
import android.view.ViewGroup
import com.zalnelia.bluestack.sdk.perf.view.CloseableContainer

internal class CloseableAdRenderer(private val closeableContainerView: CloseableContainer)
    :CountdownCapable {

    override fun handleCommand(delay: Int, onCountDownFinish: () -> Unit) {
        closeableContainerView.startCountDown(delay) {
            onCountDownFinish.invoke()
        }
    }

    override fun createView(adCreativeView: View, onClose: () -> Unit): View {
        return closeableContainerView.apply {
            setOnCloseListener {
                onClose.invoke()
            }
            addView(adCreativeView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    override fun destroy() {
        closeableContainerView.removeAllViews()
    }
}
