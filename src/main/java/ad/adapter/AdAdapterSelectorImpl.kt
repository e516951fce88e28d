/*
 * Tries ad responses in order, creating each one's adapter class by reflection and loading it
 * until one succeeds. Each failure is recorded with its insertion id and sent to a mediation
 * callback chosen by exception type. It is also reported as a VAST error when the ad carries VAST
 * markup. A coroutine timeout stops the loop and becomes an AdTimeoutException that lists the
 * errors so far. Running out of ads raises AdNotFoundException with the same per-ad detail.
 */
package ad.adapter

import app.vast.VastError
import ad.response.AdAdapterCustomizationFactories
import ad.response.AdEnvironment
import ad.response.AdResponse
import ad.response.SASBaseAd
import ads.measurement.MeasurementAdapter
import ads.vast.VastErrorReporter
import ads.vast.VastErrorReporterImpl
import android.content.Context
import app.log.LogReporter
import exceptions.AdNotFoundException
import exceptions.AdSelectionException
import errors.AdTimeoutException
import exceptions.PresentationException
import exceptions.ValidationException
import customerfeedback.CustomerFeedbackController
import mediation.AdSourceReporter
import mediation.MediationCallback
import app.debug.AppLogger
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.CancellationException

/**
 * The factory is called once per selection, with the mediation callback passed as its LogReporter.
 * By default it builds a VastErrorReporterImpl.
 */
internal class AdAdapterSelectorImpl(
    private val context: Context,
    private val vastErrorHandlerFactory: (remoteLogger: LogReporter) -> VastErrorReporter = { remoteLogger ->
        VastErrorReporterImpl(remoteLogger)
    }
) : AdAdapterSelector {

    override suspend fun <T : AdAdapter> selectAdapter(
        adapterClass: Class<T>, ads: List<AdResponse>,
        mediationCallback: MediationCallback,
        measurementAdapter: MeasurementAdapter?,
        customerFeedbackController: CustomerFeedbackController?,
        adEnvironment: AdEnvironment,
        adapterCustomizationFactories: AdAdapterCustomizationFactories?
    ): SelectedAdapter<T> {
        val vastErrorReporter = vastErrorHandlerFactory.invoke(mediationCallback)

        // Holds the ad being tried, so the timeout handler below can name and report it. The loop
        // assigns it before any suspending call.
        lateinit var ad: AdResponse
        // Failures are kept in trial order and keyed by insertion id. That id may be null and is
        // then printed as unknown.
        val errors: MutableList<Pair<String?, Exception>> = ArrayList()
        // Records and logs the failure, then notifies mediation. PresentationException goes to
        // onShowFailed, ValidationException gets no callback, and any other exception goes to
        // onTrackFailed. A general linear VAST error is also reported when the ad has VAST markup.
        val onAdError: (AdResponse, Exception) -> Unit =
            { ad: AdResponse, exception: Exception ->
                errors.add(Pair(ad.insertionId, exception))
                AppLogger.getInstance().log(TAG, exception.toString())

                when (exception) {
                    is PresentationException -> {
                        mediationCallback.onShowFailed(exception)
                    }
                    !is ValidationException -> {
                        mediationCallback.onTrackFailed(exception)
                    }
                }

                ad.vastMarkup?.let { vastDocument ->
                    vastErrorReporter.reportError(
                        VastError.VAST_LINEAR_ERROR_GENERAL,
                        ad.vastErrorPixelUrls, vastDocument
                    )
                }
            }

        // Only the timeout kind of cancellation is caught here; the inner catches rethrow it to
        // reach this handler.
        try {
            for (nextAd in ads) {
                ad = nextAd
                try {
                    // This is built first, so if creation throws, none of the callbacks below fire
                    // for this ad.
                    val baseAd = SASBaseAd.create(ad)
                    mediationCallback.onExtrasReceived(ad.extraParameters)
                    mediationCallback.onBidReceived(ad.formatType)
                    val adapterClassName = ad.adapterClassName
                    // After this, the ad source is reported, with a missing channelType passed to
                    // fromOrdinal as -1.
                    mediationCallback.onLog(adapterClassName)

                    // Report ad source to callback
                    mediationCallback.onAdSourceTypeChanged(
                        AdSourceReporter.AdSourceType.fromOrdinal(
                            ad.channelType ?: -1
                        )
                    )

                    // Clears any adapter listener on the callback before this ad's adapter is
                    // created.
                    mediationCallback.setAdapterListener(null)
                    val adClass = Class.forName(adapterClassName)
                    // Example: adapterClass is BannerAdAdapter and the named class implements only
                    // InterstitialAdAdapter. The check fails, the generic handler catches the
                    // AdSelectionException below, and the next ad is tried.
                    if (adapterClass.isAssignableFrom(adClass)) {
                        // Needs a no-argument constructor; if it is missing or throws, the error
                        // is recorded for this ad. The unchecked cast relies on the assignability
                        // check above.
                        val adapter = adClass.getDeclaredConstructor().newInstance() as T
                        val startTime = System.currentTimeMillis()
                        adapter.loadAd(
                            context,
                            ad,
                            mediationCallback,
                            measurementAdapter,
                            customerFeedbackController,
                            adEnvironment, adapterCustomizationFactories
                        )
                        val elapsedTime = System.currentTimeMillis() - startTime
                        AppLogger.getInstance().log(TAG, "LoadAd for adapter $adapterClassName took $elapsedTime ms")
                        // The first success ends the search, and errors recorded for earlier ads
                        // are not returned.
                        return SelectedAdapter(adapter, ad, baseAd)
                    } else {
                        throw AdSelectionException(
                            "A " + adClass + " was received but a subclass of " +
                                    adapterClass + " was expected."
                        )
                    }
                } catch (e: TimeoutCancellationException) {
                    // Rethrown ahead of the generic catch, which would otherwise record it as an
                    // ordinary ad failure.
                    throw e
                } catch (e: CancellationException) {
                    // Other cancellations pass through too. The outer try catches only timeouts,
                    // so these leave selectAdapter unchanged.
                    throw e
                } catch (e: ClassNotFoundException) {
                    onAdError.invoke(
                        ad, AdSelectionException(
                            "The ad whose insertion id is " + ad.insertionId + " wants to use the adapter class '" +
                                    ad.adapterClassName + "', but this class can not be found. " +
                                    "Please be sure your SDK is up-to-date."
                        )
                    )
                } catch (e: Exception) {
                    onAdError.invoke(ad, e)
                }
            }
        } catch (e: TimeoutCancellationException) {
            // Here ad is the ad that was loading when the timeout hit. Its VAST error uses the
            // media fetch timeout code, not the general one.
            AppLogger.getInstance().log(TAG, e.toString())
            mediationCallback.onPresentFailed(e)
            ad.vastMarkup?.let { vastDocument ->
                vastErrorReporter.reportError(
                    VastError.VAST_LINEAR_ERROR_MEDIA_FETCH_TIMEOUT,
                    ad.vastErrorPixelUrls, vastDocument
                )
            }
            val timeoutReason = "Timeout hit while loading ad whose insertion id is " + ad.insertionId
            AppLogger.getInstance().log(TAG, timeoutReason)
            val timeoutDetailedReason = StringBuilder(timeoutReason)
            // errors is never null, so this is an emptiness test. Example: if insertion 7 failed
            // and insertion 9 then timed out, the text names 9 and lists one line for 7.
            if (!errors.isNullOrEmpty()) {
                timeoutDetailedReason.append("\n").append("Previously encountered error per ad:").append("\n")
                for (sasError in errors) {
                    val insertionIdString = sasError.first ?: "unknown"
                    timeoutDetailedReason.append("- insertion id ").append(insertionIdString).append(": ")
                        .append(sasError.second).append("\n")
                }
            }
            throw AdTimeoutException(timeoutDetailedReason.toString())
        }

        // Reached only when every ad failed. With an empty ads list the loop never runs, and only
        // this first sentence is thrown.
        val notFoundReason = StringBuilder("No valid adapter could be found to successfully load and render an ad")
        if (!errors.isNullOrEmpty()) {
            notFoundReason.append("\n").append("Detailed error per ad:").append("\n")
            for (sasError in errors) {
                val insertionIdString = sasError.first ?: "unknown"
                notFoundReason.append("- insertion id ").append(insertionIdString).append(": ").append(sasError.second).append("\n")
            }
        }
        throw AdNotFoundException(notFoundReason.toString())
    }

    companion object {
        private const val TAG = "SASAdAdapterSelectorImpl"
    }
}
