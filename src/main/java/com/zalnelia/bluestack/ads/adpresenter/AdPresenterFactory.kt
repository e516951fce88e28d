/*
 * Chooses a presenter by the kind of ad response. Regular VAST responses get a VastAdPresenter
 * with a media preloader created for that response. MRAID and regular HTML responses both get an
 * HtmlAdPresenter. Any other response returns null, which callers must handle.
 */
package com.zalnelia.bluestack.ads.adpresenter

import android.content.Context

import androidx.annotation.Keep

import com.zalnelia.bluestack.media.preload.ExoPlayerPreloader
import com.zalnelia.bluestack.media.preload.MediaPreloaderFactory
import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse

@Keep
class AdPresenterFactory {
    companion object {
        @Keep
        @JvmStatic
        fun createAdPresenter(context: Context, adResponse: RequestAdResponse): AdPresenter? {
            // VAST is checked first, so a response that passes both the VAST and HTML checks is
            // presented as video.
            if (adResponse.isRegularVastAd()) {
                return createVasAdPresenter(MediaPreloaderFactory.createPreloader(context, adResponse))
            } else if (adResponse.isMraidHTMLAd() || adResponse.isRegularHTMLAd()) {
                return HtmlAdPresenter()
            } else {
                return null
            }
        }
        @JvmStatic
        private fun createVasAdPresenter(exoPlayerPreloader: ExoPlayerPreloader):VastAdPresenter = VastAdPresenter(exoplayerPreloader = exoPlayerPreloader)
    }

}
