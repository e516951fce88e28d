/*
 * Retrofit endpoint that posts a TrackingData as JSON to a full URL with a token header; the
 * Response wrapper exposes the status code.
 */
package tv.sync.syncdisplay.service.tracking

import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface RetrofitTrackingService {

    @Headers("content-type: application/json")
    @POST
    fun post(@Header("token") token:String, @Url url:String, @Body data: TrackingData?): Observable<Response<Void>>
}
