/*
 * Turns a Prebid bid response into a displayable interstitial and relays its lifecycle to two
 * listeners. loadAd validates the response and, on a main-thread coroutine, builds a
 * RequestAdResponse. It then creates and loads a presenter, stores it under a freshly generated id
 * and reports the load. show must follow a successful load. It registers a local broadcast
 * receiver filtered on that same id, then starts the ad activity with the id and response.
 * Presenter events and broadcast actions are both mapped onto the listener callbacks. destroy
 * unregisters the receiver, clears the listeners and cancels any pending load.
 */
package com.zalnelia.bluestack.mediation.prebid.renderer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.ads.adpresenter.AdClickEvent
import com.zalnelia.bluestack.ads.adpresenter.AdCloseEvent
import com.zalnelia.bluestack.ads.adpresenter.AdErrorEvent
import com.zalnelia.bluestack.ads.adpresenter.AdEvent
import com.zalnelia.bluestack.ads.adpresenter.AdLifeCycleEventListener
import com.zalnelia.bluestack.ads.adpresenter.AdPresenterFactory
import com.zalnelia.bluestack.ads.adpresenter.AdReadyToDisplayEvent
import com.zalnelia.bluestack.ads.adpresenter.AdShownEvent
import com.zalnelia.bluestack.bidding.BidResponse
import com.zalnelia.bluestack.bidding.BiddingInterstitialAd
import com.zalnelia.bluestack.bidding.BiddingInterstitialAdListener
import com.zalnelia.bluestack.bidding.FullScreenBiddingAdListener
import com.zalnelia.bluestack.mediation.prebid.AdResponseFactory
import com.zalnelia.bluestack.mediation.prebid.validator.BidResponseValidator
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder
import com.zalnelia.bluestack.sdk.perf.util.AdAction
import com.zalnelia.bluestack.sdk.perf.util.IntentFactory
import com.zalnelia.bluestack.util.DebugLog
import java.sql.Timestamp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Keep
class PrebidBiddingInterstitialAd(
  private val context: Context,
  private val requestBuilder: RequestBuilder,
) : BiddingInterstitialAd, AdLifeCycleEventListener {
  private val TAG = PrebidBiddingInterstitialAd::class.java.simpleName
  /**
   * The Main dispatcher makes the load continuation and its listener callbacks run on the UI
   * thread.
   */
  private val coroutineScope = CoroutineScope(Dispatchers.Main)
  private var listener: BiddingInterstitialAdListener? = null
  private var fullScreenListener: FullScreenBiddingAdListener? = null
  private var loadJob: Job? = null
  override fun getListener() = listener
  override fun setListener(listener: BiddingInterstitialAdListener?) { this.listener = listener }
  override fun getFullScreenListener() = fullScreenListener
  override fun setFullScreenListener(listener: FullScreenBiddingAdListener?) { fullScreenListener = listener }
  /**
   * This is set only by a successful load, and show reads it, so calling show first throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var mAdResponse: RequestAdResponse
  /**
   * It stays empty until a load succeeds, then keys both the presenter store entry and the
   * broadcast action the receiver filters on.
   */
  private var mInterstitialAdId: String = ""

  /**
   * It receives AdAction values broadcast under mInterstitialAdId while the ad activity runs and
   * forwards closes and clicks to the listeners.
   */
  private val interstitialAdReceiver = object : BroadcastReceiver() {
    override fun onReceive(p0: Context?, intent: Intent) {
      // API 33 added the typed lookup; older versions use the untyped one with a safe cast, so a
      // missing or foreign extra becomes null and is ignored.
      val adAction = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getSerializableExtra("message", AdAction::class.java)
      } else {
        intent.extras?.getSerializable("message") as? AdAction
      }
      adAction?.let {
        when (it) {
          AdAction.COMPLETED -> DebugLog.d(TAG, "Ad completed")
          AdAction.CLOSED -> {
            fullScreenListener?.onAdDismissed(this@PrebidBiddingInterstitialAd)
          }
          AdAction.CLICKED -> {
            listener?.onAdClicked(this@PrebidBiddingInterstitialAd)
          }
        }
      }
    }
  }

  override fun destroy() {
    LocalBroadcastManager.getInstance(context)
      .unregisterReceiver(interstitialAdReceiver)
    listener = null
    fullScreenListener = null
    // Cancelling makes isActive false inside the load coroutine, so a load still in progress skips
    // storing the presenter and reporting success.
    loadJob?.cancel()
    loadJob = null
  }

  override fun loadAd(bidResponse: BidResponse) {
    val response = bidResponse.networkBidResponse
    // Only a Prebid rendering BidResponse is accepted; any other network payload fails
    // synchronously, before any coroutine starts.
    if (response !is org.prebid.mobile.rendering.bidding.data.bid.BidResponse) {
      listener?.onAdFailedToLoad(this, Exception("Invalid bid response"))
      return
    }
    val validation = BidResponseValidator().validate(response)
    if (validation.isValid) {
      loadJob = coroutineScope.launch {
        val adResponseResult = AdResponseFactory.createRequestAdResponseFromBidResponse(response, requestBuilder)
        // Success is reported only while the job is still active. A failed Result is reported
        // below whether or not the job was cancelled.
        if (adResponseResult.isSuccess && isActive) {
          val adResponse = adResponseResult.getOrThrow()
          mAdResponse = adResponse
          //Load the ad
          mInterstitialAdId =
            "com.zalnelia.bluestack.sdk.InterstitialAd-event-listener " + Timestamp(System.currentTimeMillis()).toString()
          val adPresenter = AdPresenterFactory.createAdPresenter(context, adResponse)
          // When the factory returns no presenter, nothing is loaded or stored, yet onAdLoaded
          // below is still called.
          adPresenter?.let {
            it.load(context, adResponse)
            DependencyProvider.adPresenterStore.store(mInterstitialAdId, adPresenter)
          }
          listener?.onAdLoaded(this@PrebidBiddingInterstitialAd)
        }
        adResponseResult.exceptionOrNull()?.let {
          listener?.onAdFailedToLoad(this@PrebidBiddingInterstitialAd, Exception(it))
        }
      }
    } else {
      listener?.onAdFailedToLoad(this, Exception(validation.message()))
    }
  }

  /**
   * Presenter lifecycle events map one-to-one onto listener callbacks; any other event type is
   * only logged.
   */
  override fun onAdEvent(adEvent: AdEvent) {
    when (adEvent) {
      is AdShownEvent -> fullScreenListener?.onAdDisplayed(this)
      is AdClickEvent -> listener?.onAdClicked(this)
      is AdReadyToDisplayEvent -> listener?.onAdLoaded(this)
      is AdCloseEvent -> fullScreenListener?.onAdDismissed(this)
      is AdErrorEvent -> listener?.onAdFailedToLoad(this, adEvent.exception)
      else -> DebugLog.i(TAG, "Event triggered but not handled: $adEvent")
    }
  }

  override fun show() {
    // The receiver is registered before the activity starts so that actions broadcast under
    // mInterstitialAdId are not missed.
    LocalBroadcastManager.getInstance(context).registerReceiver(
      interstitialAdReceiver,
      IntentFilter(mInterstitialAdId),
    )
    val intent =
      IntentFactory.createIntentForAdActivity(
        context,
        mInterstitialAdId,
        mAdResponse,
      )
    context.startActivity(intent)
    // This fires as soon as the activity is started, independent of any later AdShownEvent handled
    // in onAdEvent.
    fullScreenListener?.onAdDisplayed(this)
  }
}
