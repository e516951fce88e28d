/*
 * Turns every MediationCallback notification of one request into a line in the SDK's debug log
 * under the MediationRequest tag. Each line carries the request's ad format as a prefix. No
 * callback keeps state or calls back into the SDK; each one builds a short message from its
 * arguments and hands it to log. environment and sdk are read only when the configuration overload
 * of onRewardEarned writes its line.
 */
package logging

import ad.response.AdEnvironment
import ad.response.AdFormat
import ad.response.AdPlacement
import app.debug.AppLogger
import app.model.AdView
import mediation.AdSourceReporter
import mediation.MediationCallback
import playback.PlaybackSource
import playback.PlaybackState
import reward.RewardInfo
import sdk.SasSdk

/**
 * The mediation callback of one ad request: it writes each step of the request to the SDK's
 * debug log.
 */
class MediationRequest(
    private val adFormat: AdFormat,
    private val environment: AdEnvironment,
    private val sdk: SasSdk,
) : MediationCallback {

    /**
     * Every message gets the format in brackets, so onTimeout on a request whose format prints as
     * UNKNOWN logs "[UNKNOWN] timeout".
     */
    private fun log(message: String) = AppLogger.getInstance().log(TAG, "[$adFormat] $message")

    override fun setAdapterListener(parameters: MediationCallback.MediationParameters?) = log("adapter $parameters")
    override fun onLoadStarted() = log("load started")
    override fun onAdReceived(format: AdFormat?) = log("ad received: $format")
    override fun onLoadFailed(error: Exception?) = log("load failed: $error")
    override fun onShowFailed(error: Exception?) = log("show failed: $error")
    override fun onLog(message: String) = log(message)
    override fun onAdSourceTypeChanged(type: AdSourceReporter.AdSourceType) = log("ad source: $type")
    /**
     * Only state goes into the line; the consent string itself is not written.
     */
    override fun onConsentUpdated(consent: String, state: Boolean) = log("ad call answered, empty: $state")
    override fun onCompleted() = log("completed")
    override fun onEventTracked(placement: AdPlacement, eventId: String, params: Map<String, Any?>?) =
        log("ad call for $placement: $eventId")
    override fun onEventStarted(placement: AdPlacement?) = log("rendering for $placement")
    override fun onBidReceived(format: AdFormat?) = log("format: $format")
    override fun onTimeout() = log("timeout")
    override fun onRewardEarned(reward: RewardInfo, amount: Long, key: String, value: Boolean) = log("reward $reward")
    /**
     * This overload logs the configuration ids. It reads the library version and sdk.timeout when
     * it is called, so a timeout changed after construction shows up here.
     */
    override fun onRewardEarned(id: String, formatId: Int, insertionId: String, isFromBidding: Boolean) =
        log("config $id, format $formatId, insertion $insertionId, bidding $isFromBidding, sdk ${environment.libraryInfo.version}, timeout ${sdk.timeout}")
    /**
     * Of the playback figures only the message is logged; source, state, error code, position,
     * duration and buffered are dropped.
     */
    override fun onPlaybackMetrics(
        source: PlaybackSource, state: PlaybackState, message: String, errorCode: Long, position: Long, duration: Long, buffered: Long,
    ) = log("playback $message")
    override fun onExtrasReceived(extras: Map<String, *>?) = log("extras $extras")
    override fun onInitFailed(error: Exception?) = log("invalid response: $error")
    override fun onDestroyFailed(error: Exception?) = log("failure: $error")
    override fun onDestroyed() = log("destroyed")
    override fun onPresentFailed(error: Exception?) = log("timeout: $error")
    override fun onDelayMeasured(duration: Long) = log("delay $duration")
    override fun onTrackFailed(error: Exception?) = log("adapter failed: $error")
    override fun onUnexpectedError(error: Exception?) = log("unexpected: $error")
    override fun onMessage(message: String, jsonDetails: String, adViewType: AdView.AdViewType) = log(message)
    override fun onError(exception: Exception, message: String?, jsonDetails: String?, adViewType: AdView.AdViewType) =
        log("$message: $exception")
    /**
     * rawLevel, tag and extras are not written; the line holds only the name, code and message.
     */
    override fun report(errorName: String, message: String, errorCode: Int, rawLevel: Int, tag: String?, extras: Map<String, Any>?) =
        log("$errorName ($errorCode): $message")

    companion object {
        private const val TAG = "MediationRequest"
    }
}
