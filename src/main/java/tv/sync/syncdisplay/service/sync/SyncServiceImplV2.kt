/*
 * Fetches sync data (settings, campaigns, audiotracks, definitions and raw resource bytes) from a
 * remote server and hands each outcome to an optional callback. The constructor builds one
 * Retrofit interface with custom Gson deserializers, and every fetch method then follows the same
 * pattern. It subscribes on the ThreadManager.syncResources executor and tracks the request in a
 * shared CompositeDisposable while it is in flight. On success the body is wrapped as
 * ServiceResponse(true, body); on failure the response is false, with null data and the error
 * message. With no observeOn, callbacks run on the thread the request emits on, not on the
 * caller's thread.
 */
package tv.sync.syncdisplay.service.sync

import com.google.gson.GsonBuilder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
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

class SyncServiceImplV2(appId: String, private val url: String) : SyncService {

    /**
     * Holds one SerialDisposable per in-flight request; each is removed in doFinally once its
     * request succeeds, fails or is disposed.
     */
    private val disposables = CompositeDisposable()
    private val retrofitService: SyncRetrofitServiceV2
    /**
     * Query parameters sent with the settings, campaigns, audiotracks and definitions requests;
     * getRawResource does not send them.
     */
    private val requestParameters: Map<String, String> = ServiceRequestParametersBuilder()
            .addParameter("appid", appId)
            .build()

    init {
        //Setup a custom Gson that will be passed to the Retrofit instance
        val gson = GsonBuilder()
                .registerTypeAdapter(Debugs::class.java, DebugsDeserializer())
                .registerTypeAdapter(ExternalVars::class.java, ExternalVarsDeserializer())
                .create()

        // The Rx call adapter lets the interface methods return Rx types, and subscribeOn below
        // decides which thread runs each network call.
        retrofitService = Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(SyncRetrofitServiceV2::class.java)
    }

    override fun getSettings(callback: ServiceCallback<Settings>?) {
        // The wrapper is added to the set before subscribing because the request may finish, and
        // run doFinally, before subscribe returns. doFinally then still has a stable object to
        // delete, and set afterward attaches the real subscription.
        val request = SerialDisposable()
        disposables.add(request)
        val disposable = retrofitService
                .getSettings(requestParameters)
                .subscribeOn(Schedulers.from(ThreadManager.syncResources))
                .doFinally { disposables.delete(request) }
                .subscribe(
                        { settings: Settings? ->
                            callback?.onServiceResponse(ServiceResponse(true, settings)) },
                        { error: Throwable? -> callback?.onServiceResponse(ServiceResponse(false, null, error?.message)) }
                )
        // If the request has already finished, the wrapper has already been deleted from the set,
        // so this set only stores a finished subscription.
        request.set(disposable)
    }

    /**
     * Same tracking and callback pattern as getSettings, for campaigns.
     */
    override fun getCampaigns(callback: ServiceCallback<Campaigns>?) {
        val request = SerialDisposable()
        disposables.add(request)
        val disposable = retrofitService
                .getCampaigns(requestParameters)
                .subscribeOn(Schedulers.from(ThreadManager.syncResources))
                .doFinally { disposables.delete(request) }
                .subscribe(
                        { campaigns: Campaigns? ->
                            callback?.onServiceResponse(ServiceResponse(true, campaigns)) },
                        { error: Throwable? -> callback?.onServiceResponse(ServiceResponse(false, null, error?.message)) }
                )
        request.set(disposable)
    }

    /**
     * Same tracking and callback pattern as getSettings, for audiotracks.
     */
    override fun getAudiotracks(callback: ServiceCallback<Audiotracks>?) {
        val request = SerialDisposable()
        disposables.add(request)
        val disposable = retrofitService
                .getAudiotracks(requestParameters)
                .subscribeOn(Schedulers.from(ThreadManager.syncResources))
                .doFinally { disposables.delete(request) }
                .subscribe(
                        { audiotracks: Audiotracks? ->
                            callback?.onServiceResponse(ServiceResponse(true, audiotracks)) },
                        { error: Throwable? -> callback?.onServiceResponse(ServiceResponse(false, null, error?.message)) }
                )
        request.set(disposable)
    }

    /**
     * The url argument, not the base url property it shadows, is what gets passed to the Retrofit
     * call, along with the shared parameters.
     */
    override fun getDefinitions(url: String, callback: ServiceCallback<Definitions>?) {
        val request = SerialDisposable()
        disposables.add(request)
        val disposable = retrofitService
                .getDefinitions(url, requestParameters)
                .subscribeOn(Schedulers.from(ThreadManager.syncResources))
                .doFinally { disposables.delete(request) }
                .subscribe(
                        { definitions -> callback?.onServiceResponse(ServiceResponse(true, definitions)) },
                        { error: Throwable? -> callback?.onServiceResponse(ServiceResponse(false, null, error?.message)) }
                )
        request.set(disposable)
    }

    /**
     * The url is passed without the appid parameters, and on success the whole body is read into a
     * ByteArray before the callback runs.
     */
    override fun getRawResource(url: String, callback: ServiceCallback<ByteArray>?) {
        val request = SerialDisposable()
        disposables.add(request)
        val disposable = retrofitService
                .getRawResource(url)
                .subscribeOn(Schedulers.from(ThreadManager.syncResources))
                .doFinally { disposables.delete(request) }
                .subscribe(
                        { callback?.onServiceResponse(ServiceResponse(true, it?.bytes())) },
                        { error: Throwable? -> callback?.onServiceResponse(ServiceResponse(false, null, error?.message)) }
                )
        request.set(disposable)
    }

}
