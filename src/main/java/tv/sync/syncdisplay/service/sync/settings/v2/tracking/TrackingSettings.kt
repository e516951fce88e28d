/*
 * Holds a nullable token and URL, both starting as empty strings.
 */
package tv.sync.syncdisplay.service.sync.settings.v2.tracking

class TrackingSettings(
    var token: String? = "",
    var url: String? = ""
)
