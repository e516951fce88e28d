/*
 * Sends campaign ids to the targeting endpoint through Retrofit and RxJava, then hands the
 * filtered ids back through a callback. The Retrofit client and the fixed query parameters are
 * built once in init, and every request reuses them. Only the latest request is tracked, and
 * destroy cancels it and drops all references.
 */
package tv.sync.syncdisplay.service.targeting

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceRequestParametersBuilder
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.targeting.command.TargetingResponse

class TargetingServiceImpl(
    private var appId: String?,
    baseUrl: String
) : TargetingService {

    /**
     * Subscription of the most recent request, replaced on each call.
     */
    private var disposable: Disposable? = null
    private var targetingRetrofitService: TargetingRetrofitService? = null

    /**
     * Query parameters built once and sent unchanged with every request.
     */
    private var parameters: Map<String, String>? = null

    init {
        // Only the connect timeout is set to three seconds; other OkHttp timeouts keep their
        // defaults.
        targetingRetrofitService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .build()
            )
            .build()
            .create(TargetingRetrofitService::class.java)

        parameters = ServiceRequestParametersBuilder().build()
    }

    override fun getCampaignsFiltered(
        audiotrackId: Int?,
        campaigns: Array<Int>?,
        callback: ServiceCallback<TargetingResponse>?
    ) {
        // Cancelling the previous request first means only the newest call's callback can fire.
        if (disposable != null && !disposable!!.isDisposed)
            disposable?.dispose()
        disposable = targetingRetrofitService!!.get(appId, parameters, campaigns).subscribe(
            Consumer<TargetingData?> { data ->
                if (callback != null) {
                    // Example: the ids [1,2,3] are sent and the server returns cids [2], so the
                    // callback gets the audiotrack id with [2] and success true.
                    val response = TargetingResponse(audiotrackId, data?.campaignIds?.toTypedArray())
                    callback.onServiceResponse(ServiceResponse(true, response, null))
                }
            }, Consumer<Throwable?> { t ->
                if (callback != null) {
                    // On failure the unfiltered input ids come back with success false and the
                    // error message, so [1,2,3] returns as [1,2,3].
                    val response = TargetingResponse(audiotrackId, campaigns)
                    callback.onServiceResponse(ServiceResponse(false, response, t?.message))
                }
            })
    }

    /**
     * Cancels any pending request so that its callback no longer fires, then releases the client,
     * the parameters and the app id.
     */
    override fun destroy() {
        disposable?.dispose()

        disposable = null

        targetingRetrofitService = null

        parameters = null

        appId = null
    }
}
