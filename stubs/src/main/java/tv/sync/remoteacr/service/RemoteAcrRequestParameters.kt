// Stand-in for the remote ACR client module: the names of the request's parameters.
package tv.sync.remoteacr.service

object RemoteAcrRequestParameters {
    const val APP_ID_PARAM = "appId"
    const val SYNC_ID_PARAM = "syncId"
    const val PLATFORM_PARAM = "platform"
    const val SDK_PARAM = "sdk"
    const val ADVERTISING_ID_PARAM = "advertisingId"
    const val CONSENT_STRING = "consentString"
}
