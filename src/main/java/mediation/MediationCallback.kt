/*
 * Declares the callback surface that mediation code drives, combining log listening and reporting
 * with lifecycle, bidding, reward, consent and playback notifications. Most failure callbacks take
 * a nullable Exception, so implementations must cope with a missing error. Adapter identity
 * arrives through setAdapterListener as nullable MediationParameters.
 */
package mediation

import ad.response.AdFormat
import ad.response.AdPlacement
import app.log.LogListener
import app.log.LogReporter
import playback.PlaybackSource
import playback.PlaybackState
import reward.RewardInfo

public interface MediationCallback : LogListener, LogReporter {
    public fun setAdapterListener(parameters: MediationParameters?)

    public fun onLoadStarted()

    public fun onAdReceived(format: AdFormat?)

    public fun onLoadFailed(error: Exception?)

    public fun onShowFailed(error: Exception?)

    public fun onLog(message: String)

    public fun onAdSourceTypeChanged(type: AdSourceReporter.AdSourceType)

    public fun onConsentUpdated(
        consent: String,
        state: Boolean,
    )

    public fun onCompleted()

    public fun onEventTracked(
        placement: AdPlacement,
        eventId: String,
        params: Map<String, Any?>?,
    )

    public fun onEventStarted(placement: AdPlacement?)

    public fun onBidReceived(format: AdFormat?)

    public fun onTimeout()

    /**
     * Overloaded with the next method and told apart by parameter types, so callers choose a
     * version by passing a RewardInfo or a String first.
     */
    public fun onRewardEarned(
        reward: RewardInfo,
        amount: Long,
        key: String,
        value: Boolean,
    )

    /**
     * An ad call starts with the configuration id, format and insertion id it was made under.
     */
    public fun onRewardEarned(
        id: String,
        formatId: Int,
        insertionId: String,
        isFromBidding: Boolean,
    )

    /**
     * Reports a playback state along with an error code and three Long measures: position,
     * duration and buffered.
     */
    public fun onPlaybackMetrics(
        source: PlaybackSource,
        state: PlaybackState,
        message: String,
        errorCode: Long,
        position: Long,
        duration: Long,
        buffered: Long,
    )

    public fun onExtrasReceived(extras: Map<String, *>?)

    public fun onInitFailed(error: Exception?)

    public fun onDestroyFailed(error: Exception?)

    public fun onDestroyed()

    public fun onPresentFailed(error: Exception?)

    public fun onDelayMeasured(duration: Long)

    public fun onTrackFailed(error: Exception?)

    public fun onUnexpectedError(error: Exception?)

    /**
     * Holds the four strings naming the SDK, its version, and the adapter's version and class. As
     * a data class, instances compare equal by these values.
     */
    public data class MediationParameters(
        val sdkName: String,
        val sdkVersion: String,
        val adapterVersion: String,
        val adapterClassname: String,
    )
}
