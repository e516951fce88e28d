/*
 * Defines the two-way link between native code and an MRAID ad's script. The push methods send
 * viewability, geometry, environment, placement and lifecycle events into the page, while
 * handleUrl takes commands from it. onAdLifecycleConfigured supplies the controller that those
 * commands act on.
 */
package ad.webview

import lifecycle.AdLifecycleController
import ad.viewability.ViewabilityStatus
import config.SdkConfig

interface MraidBridge {
    fun updateViewability(viewabilityStatus: ViewabilityStatus)
    fun setDefaultPosition(x: Int, y: Int, width: Int, height: Int)
    fun notifyReady()
    fun setScreenSize(width: Int, height: Int)
    fun notifyClose()
    fun setEnv(sdkVersion: String, appId: String, ifa: String, isTestMode: Boolean, isLimitAdTracking: Boolean)
    fun setPlacementType(placementType: SdkConfig.PlacementType)
    fun setMaxSize(width: Int, height: Int)
    fun setOrientation(orientation: SdkConfig.Orientation, isLocked: Boolean)
    fun setCurrentPosition(x: Int, y: Int, width: Int, height: Int)
    fun handleUrl(url: String): Boolean
    fun onAdLifecycleConfigured(adLifecycleController: AdLifecycleController)
}
