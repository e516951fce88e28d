/*
 * Tracking event kinds, each holding the string serialized as the event.
 */
package tv.sync.syncdisplay.service.tracking

enum class TrackEvent(val type:String) {
    ACR("acr"),PRINT("print"),SDK_STARTED("sdk-started"),MIC("mic"),MIC_STATUS("mic-status")
}
