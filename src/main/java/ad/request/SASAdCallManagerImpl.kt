package ad.request

import errors.AdCallException
import errors.AdTimeoutException
import errors.NoAdException
import config.RemoteConfig
import ad.response.AdEnvironment
import kotlinx.coroutines.TimeoutCancellationException
import mediation.MediationCallback

/**
 *  Responsible for making the ad call.
 *  Returns the response.
 *  Checks that the response is not empty.
 */
class SASAdCallManagerImpl(
    private val contextInfo: AdEnvironment,
    private val adRequestExecutor: MessageSender = JsonMessageSender(),
    private val adRequestBuilderFactory: (AdRequestInfo, RemoteConfig) -> AdRequest2 =
        { adRequestInfo, remoteConfig -> AdUrlBuilder(adRequestInfo, contextInfo, remoteConfig) }
) : AdCallManager {

    override suspend fun performAdCall(
        adRequestInfo: AdRequestInfo,
        remoteConfig: RemoteConfig,
        listener: MediationCallback
    ): String {

        //Build a request that matches parameters expected by the server.
        val adRequest = adRequestBuilderFactory(adRequestInfo, remoteConfig)
        val url = adRequest.url
        val parameters = adRequest.parameters

        try {
            //Track the request.
            listener.onEventTracked(adRequestInfo.adPlacement, url, parameters)

            //Send the request.
            val responseJson = adRequestExecutor.send(url, parameters)

            //Notify the listener of the response and whether it is empty.
            val isFallbackRoi = responseJson.isEmpty()
            // The listener is notified before the empty check, so it sees empty responses too.
            listener.onConsentUpdated(responseJson, isFallbackRoi)

            // An empty response means no ad; the NoAdException handler below rethrows it
            // unwrapped.
            if (isFallbackRoi) {
                throw NoAdException("The server did not return any ad.")
            }
            //On success return responseJson
            return responseJson
        } catch (e: TimeoutCancellationException) {
            // Caught before the generic Exception handler, so a timeout surfaces as
            // AdCallTimeoutException rather than AdCallException.
            listener.onUnexpectedError(e)
            //Throw the exception to continue bubbling up.
            throw AdTimeoutException("Timeout hit during ad call.")
        } catch (e: NoAdException) {
            //Rethrow the no-ad exception as is.
            throw e
        } catch (e: Exception) {
            // Any other failure, including one thrown by the listener, is wrapped; a null message
            // becomes an empty string.
            listener.onLoadFailed(e)
            throw AdCallException(e.message ?: "")
        }
    }
}
