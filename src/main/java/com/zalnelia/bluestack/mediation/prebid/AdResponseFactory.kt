/*
 * Turns a Prebid BidResponse into a RequestAdResponse built on the caller's RequestBuilder, and
 * returns a Result instead of throwing. The public suspend method sets the preferred size, format,
 * viewability settings, impression URL and content. When response.k() is true it takes a video
 * branch that sets VideoSettings and parses VAST on Dispatchers.Default. Any exception on the way,
 * including a null from response.h(), ends as Result.failure.
 */
package com.zalnelia.bluestack.mediation.prebid

import com.zalnelia.bluestack.sdk.perf.request.RequestAdResponse
import com.zalnelia.bluestack.sdk.perf.request.RequestBuilder
import com.zalnelia.bluestack.sdk.perf.vast.RequestVast
import com.zalnelia.bluestack.sdk.perf.vast.util.VastConfiguration
import com.zalnelia.bluestack.sdk.perf.video.util.VideoSettings
import com.zalnelia.bluestack.sdk.perf.viewability.ViewabilitySettingsFactory
import com.zalnelia.bluestack.util.Frame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse
import org.prebid.mobile.rendering.models.openrtb.bidRequests.MobileSdkPassThrough

class AdResponseFactory {

    companion object {

        /**
         * runCatching wraps both a throw from the parser and a null result, which becomes an
         * "Invalid VAST content" exception, so the caller only has to check the Result.
         */
        private suspend fun parseVastContent(content: String, builder: RequestBuilder): Result<VastConfiguration>  = withContext(Dispatchers.Default) {
            runCatching {
                val parser = RequestVast()
                return@runCatching parser.parse(content, builder) ?: throw Exception("Invalid VAST content")
            }
        }

        /**
         * Returns null when the builder width or height is -1, and then no preferred size is set.
         * If the bid frame has a dimension of 1, the builder size is used instead: a 1x250 frame
         * with a 320x50 builder gives 320x50, while 300x250 stays as it is.
         */
        private fun resolveFrame(frame: Frame, builder: RequestBuilder): Frame? {
            return if (builder.getAdSizeWidth() == -1 || builder.getAdSizeHeight() == -1) {
                null
            } else {
                val defaultSize = Frame(builder.getAdSizeWidth(), builder.getAdSizeHeight())
                if (frame.width == 1 || frame.height == 1) defaultSize else frame
            }
        }

        /**
         * A null pass-through gives "on"; the result is "muted" only when a is true.
         */
        private fun audioState(through: MobileSdkPassThrough?): String {
            return if (through != null && through.a) "muted" else "on"
        }

        public suspend fun createRequestAdResponseFromBidResponse(
            response: BidResponse,
            builder: RequestBuilder
        ): Result<RequestAdResponse> {
            return try {
                // A null here throws NullPointerException, which the catch below turns into a
                // failure.
                val bid = response.h()!!
                val adResponse = RequestAdResponse(builder).apply {
                    resolveFrame(Frame(bid.m(), bid.d()), builder).let {
                        it?.let { frame ->
                            setPreferredHeight(frame.height)
                            setPreferredWidth(frame.width)
                        }
                    }
                    setFormat(response.toAdFormat())
                }

                // Display viewability is the default and is replaced only on the video branch.
                var viewabilitySettings = ViewabilitySettingsFactory.createForDisplay()
                if (!response.k()) {
                    adResponse.setMraid(hasMraid(bid.b()))
                } else {
                    val settings = VideoSettings().apply {
                        setBlur(0)
                        setAudio(audioState(bid.g()))
                    }
                    adResponse.setVast(true)
                    adResponse.setVideoSettings(settings)
                    viewabilitySettings = ViewabilitySettingsFactory.createForVideo()

                    // VAST markup is parsed on a background dispatcher
                    parseVastContent(bid.b(), builder).apply{
                        getOrNull()?.let{
                            adResponse.setVastMediaData(it)
                        }
                        // At most one of the value and the exception is non-null. On failure this
                        // returns from the whole function, so no impression URL or content is set.
                        exceptionOrNull()?.let{
                            return Result.failure(it)
                        }
                    }
                }

                adResponse.setViewabilitySettings(viewabilitySettings)

                // The list holds at most one entry and is empty when c() is null.
                adResponse.setImpressionUrls(arrayListOf<String>().apply {
                    bid.c()?.let{
                        add(it)
                    }
                })

                // With no b() content, bid.h() is passed as a content URL instead.
                if (bid.b().isNullOrEmpty()) {
                    adResponse.setContentUrl(
                        bid.h(),
                        builder
                    )
                } else {
                    adResponse.setContent(
                        bid.b(),
                        builder
                    )
                }

                return Result.success(adResponse)
            } catch (ex: Exception) {
                // Every Exception is caught here, so callers get a Result and never a throw.
                return Result.failure(ex)
            }
        }
    }
}
