/*
 * Retrofit declaration of the newer JSON endpoints. Settings, campaigns and audio tracks drop the
 * app id from the path and identify the request only through string query options. Definitions
 * combine a caller-supplied URL with those options.
 */
package tv.sync.syncdisplay.service.sync

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url
import tv.sync.syncdisplay.service.sync.audiotracks.v2.AudiotracksImplV2
import tv.sync.syncdisplay.service.sync.campaigns.v2.CampaignsImplV2
import tv.sync.syncdisplay.service.sync.definitions.v2.DefinitionsImplV2
import tv.sync.syncdisplay.service.sync.settings.v2.SettingsImplV2

interface SyncRetrofitServiceV2 {

    @GET("jsons/settings.json")
    fun getSettings(@QueryMap options: Map<String, String>): Observable<SettingsImplV2>

    @GET("jsons/campaigns.json")
    fun getCampaigns(@QueryMap options: Map<String, String>): Observable<CampaignsImplV2>

    /**
     * Unlike the old interface, definitions requests here also carry the query options.
     */
    @GET
    fun getDefinitions(@Url url: String, @QueryMap options: Map<String, String>): Observable<DefinitionsImplV2>

    @GET("jsons/audiotracks.json")
    fun getAudiotracks(@QueryMap options: Map<String, String>): Observable<AudiotracksImplV2>

    /**
     * The body is returned unconverted, leaving the caller to read its bytes.
     */
    @GET
    fun getRawResource(@Url url: String): Observable<ResponseBody>
}
