/*
 * Implements SyncService over Retrofit and RxJava against the old JSON API. The constructor builds
 * one Gson instance with custom deserializers and one Retrofit proxy bound to the base URL. Each
 * get method subscribes to the matching call on the syncResources executor. It then wraps either
 * the emitted value or the error message in a ServiceResponse for the callback. Every subscription
 * is added to one CompositeDisposable.
 */
package tv.sync.syncdisplay.service.sync

import com.google.gson.GsonBuilder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.sync.syncdisplay.ThreadManager
import tv.sync.syncdisplay.service.ServiceCallback
import tv.sync.syncdisplay.service.ServiceRequestParametersBuilder
import tv.sync.syncdisplay.service.ServiceResponse
import tv.sync.syncdisplay.service.sync.audiotracks.Audiotracks
import tv.sync.syncdisplay.service.sync.campaigns.Campaigns
import tv.sync.syncdisplay.service.sync.definitions.Definitions
import tv.sync.syncdisplay.service.sync.definitions.ExternalVars
import tv.sync.syncdisplay.service.sync.definitions.ExternalVarsDeserializer
import tv.sync.syncdisplay.service.sync.settings.Debugs
import tv.sync.syncdisplay.service.sync.settings.DebugsDeserializer
import tv.sync.syncdisplay.service.sync.settings.Settings

@Deprecated("Old service use with SyncRetrofitService")
class SyncServiceImpl(private val appId: String, private val url: String) : SyncService {

    /**
     * Collects the subscription from each request this instance makes.
     */
    private val disposables = CompositeDisposable()
    private val retrofitService: SyncRetrofitService
    /**
     * Built once at construction, so every settings, campaigns and audio tracks request sends the
     * same query parameters. Definitions and raw resources send none.
     */
    private val requestParameters: Map<String, String> = ServiceRequestParametersBuilder().build()

    /**
     * Registers these deserializers so that any Debugs or ExternalVars value in a response is
     * parsed by them rather than by Gson's default mapping.
     */
    init {
        val gson = GsonBuilder()
                .registerTypeAdapter(Debugs::class.java, DebugsDeserializer())
                .registerTypeAdapter(ExternalVars::class.java, ExternalVarsDeserializer())
                .create()

        // Retrofit throws here unless url is a valid HTTP URL ending in a slash. The relative
        // endpoint paths resolve against it.
        retrofitService = Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(SyncRetrofitService::class.java)
    }

    override fun getSettings(callback: ServiceCallback<Settings>?) {

        // With subscribeOn and no observeOn, both the request and the callback run on the
        // syncResources executor.
        disposables.add(retrofitService.getSettings(appId, requestParameters)
                .subscribeOn(Schedulers.from(ThreadManager.syncResources))
                .subscribe({
                    callback?.onServiceResponse(ServiceResponse(success = true, data = it))
                }, {
                    // A failure is reported as success false with null data and the throwable's
                    // message, which can itself be null.
                    callback?.onServiceResponse(ServiceResponse(success = false, data = null, error = it.message))
                }))
    }

    override fun getCampaigns(callback: ServiceCallback<Campaigns>?) {

        disposables.add(retrofitService.getCampaigns(appId, requestParameters)
                .subscribeOn(Schedulers.from(ThreadManager.syncResources))
                .subscribe({
                    callback?.onServiceResponse(ServiceResponse(success = true, data = it))
                }, {
                    callback?.onServiceResponse(ServiceResponse(success = false, data = null, error = it.message))
                }))
    }

    override fun getAudiotracks(callback: ServiceCallback<Audiotracks>?) {

        disposables.add(retrofitService.getAudiotracks(appId, requestParameters)
                .subscribeOn(Schedulers.from(ThreadManager.syncResources))
                .subscribe({
                    callback?.onServiceResponse(ServiceResponse(success = true, data = it))
                }, {
                    callback?.onServiceResponse(ServiceResponse(success = false, data = null, error = it.message))
                }))
    }

    /**
     * This url parameter shadows the constructor's base url. An absolute value bypasses the base,
     * while a relative one resolves against it.
     */
    override fun getDefinitions(url: String, callback: ServiceCallback<Definitions>?) {

        disposables.add(retrofitService.getDefinitions(url)
                .subscribeOn(Schedulers.from(ThreadManager.syncResources))
                .subscribe({
                    callback?.onServiceResponse(ServiceResponse(success = true, data = it))
                }, {
                    callback?.onServiceResponse(ServiceResponse(success = false, data = null, error = it.message))
                }))
    }

    override fun getRawResource(url: String, callback: ServiceCallback<ByteArray>?) {

        disposables.add(retrofitService.getRawResource(url)
                .subscribeOn(Schedulers.from(ThreadManager.syncResources))
                .subscribe({
                    // bytes() reads the whole body into memory on the worker thread and closes it.
                    callback?.onServiceResponse(ServiceResponse(success = true, data = it.bytes()))
                }, {
                    callback?.onServiceResponse(ServiceResponse(success = false, data = null, error = it.message))
                }))
    }
}
