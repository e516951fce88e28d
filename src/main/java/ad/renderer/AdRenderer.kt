/*
 * Contract for ad renderers: lifecycle wiring, audio state, an activity check, teardown and a
 * suspending view builder.
 */
package ad.renderer

import ad.exception.AdRendererException
import ad.exception.AdViewCreationException
import lifecycle.AdLifecycleController
import android.content.Context
import android.view.View

interface AdRenderer {
    fun onAdLifecycleConfigured(adLifecycleController: AdLifecycleController)
    fun onDestroy()
    fun isActive(): Boolean
    fun setAudioState(isMuted: Boolean, triggerEvent: Boolean)

    /**
     * May return null, or throw either of the declared exceptions.
     */
    @Throws(AdRendererException::class, AdViewCreationException::class)
    suspend fun createView(context: Context): View?
}
