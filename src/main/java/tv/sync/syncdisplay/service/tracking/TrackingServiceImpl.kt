/*
 * Posts tracking reports through Retrofit and RxJava on the ThreadManager.syncTracking executor,
 * and turns each result into a ServiceResponse for the callback. The client is built once, at
 * construction. After destroy, post does nothing and never calls back.
 */
package tv.sync.syncdisplay.service.tracking

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.sync.syncdisplay.ThreadManager
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceResponse

class TrackingServiceImpl(private val apiUrl:String, private val token:String): TrackingService {
    private var disposable: Disposable? = null
    private var retrofitService: RetrofitTrackingService? = Retrofit.Builder()
        .baseUrl(apiUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(RetrofitTrackingService::class.java)

    override fun post(data: TrackingData?, callback: ServiceCallback<Boolean>?){
        // apiUrl is both the base URL and the full @Url, so reports go to apiUrl itself. Each call
        // replaces the stored disposable.
        disposable = retrofitService?.post(token, apiUrl, data)
            ?.subscribeOn(Schedulers.from(ThreadManager.syncTracking))
            ?.subscribe({
                // A reply with any HTTP status lands here as a completed call, and its second
                // value tells whether the status was 200. onError covers failures with no
                // response.
                callback?.onServiceResponse(ServiceResponse(true, it?.code() == 200))
            },{
                callback?.onServiceResponse(ServiceResponse(false, false, it?.message))
            })
    }

    override fun destroy(){
        disposable?.dispose()
        disposable = null
        retrofitService = null
    }
}
