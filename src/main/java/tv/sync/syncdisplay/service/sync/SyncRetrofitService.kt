/*
 * Retrofit declaration of the old JSON API endpoints. Settings, campaigns and audio tracks are
 * read from per-app files whose names embed the app id, with extra query options. Definitions and
 * raw resources are fetched from whatever URL the caller supplies.
 */
package tv.sync.syncdisplay.service.sync

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url
import tv.sync.syncdisplay.service.sync.audiotracks.AudiotracksImpl
import tv.sync.syncdisplay.service.sync.campaigns.CampaignsImpl
import tv.sync.syncdisplay.service.sync.definitions.DefinitionsImpl
import tv.sync.syncdisplay.service.sync.settings.SettingsImpl

@Deprecated("This class use old remote service json api v1.0")
interface SyncRetrofitService {

    @GET("jsons/{appid}-settings.json")
    fun getSettings(@Path("appid") appId: String, @QueryMap options: Map<String, *>): Observable<SettingsImpl>

    @GET("jsons/{appid}-campaigns.json")
    fun getCampaigns(@Path("appid") appId: String, @QueryMap options: Map<String, *>): Observable<CampaignsImpl>

    @GET
    fun getDefinitions(@Url url: String): Observable<DefinitionsImpl>

    @GET("jsons/{appid}-audio-tracks.json")
    fun getAudiotracks(@Path("appid") appId: String, @QueryMap options: Map<String, *>): Observable<AudiotracksImpl>

    /**
     * The body is returned unconverted, so the caller decides how to read it.
     */
    @GET
    fun getRawResource(@Url url: String): Observable<ResponseBody>
}
