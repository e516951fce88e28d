/*
 * Builds query parameters for service requests. They are prefilled with a timestamp, identifiers
 * from SyncInformations (or "-" when one is missing) and the platform.
 */
package tv.sync.syncdisplay.service

import tv.sync.syncdisplay.informations.SyncInformations

class ServiceRequestParametersBuilder {

    private val parameters = HashMap<String, String>()

    init {
        // Set once at construction, so repeated build() calls share the same timestamp.
        parameters["bust"] = System.currentTimeMillis().toString()
        parameters["sid"] = SyncInformations.getInformation("syncId") ?: "-"
        parameters["sdk"] = SyncInformations.getInformation("sdk") ?: "-"
        parameters["did"] = SyncInformations.getInformation("advertisingId") ?: "-"
        parameters["platform"] = "android"
    }

    fun addParameter(key: String, value: String): ServiceRequestParametersBuilder {

        // An existing key is overwritten, including the defaults.
        parameters[key] = value

        return this
    }

    fun build(): Map<String, String> {
        return parameters
    }
}
