/*
 * Retrofit description of the single targeting request, answered as an Observable of
 * TargetingData.
 */
package tv.sync.syncdisplay.service.targeting

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface TargetingRetrofitService {
    /**
     * Each element of cids becomes its own cids[] query parameter, and a null array adds none.
     */
    @GET("target/{appId}")
    fun get(
        @Path("appId") appId: String?,
        @QueryMap parameters: Map<String, String>?,
        @Query("cids[]") cids: Array<Int>?
    ): Observable<TargetingData>
}
