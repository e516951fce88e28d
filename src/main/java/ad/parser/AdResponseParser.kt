/*
 * Turns a raw JSON ad response into an AdsResponse holding zero or more mediation entries, then at
 * most one directly served ad, plus a fallback URL. parse drives the flow: it builds a JSONObject,
 * asks parseMediationAds for the mediation list, then asks parseAd for the main ad. Both of these
 * reuse the same helpers for impression, loaded, click and viewcount trackers. Only parseAd also
 * reads native video, verification and bidding fields, and it reads DSA fields when the caller
 * enables them. The helpers return null instead of an empty list, so callers see absence as null.
 */
package ad.parser

import android.webkit.URLUtil
import ad.response.AdFormat
import ad.response.AdResponse
import ad.response.AdsResponse
import errors.AdFormatException
import exception.InvalidAdResponseException
import dsa.DsaConfig
import dsa.DsaTransparency
import dsa.DsaAdRender
import dsa.DsaPubRender
import app.device.TrackingEvent
import viewability.ViewabilityTrackingEvent
import sas.video.SasVideoTrackingEvent
import verification.AdVerification
import verification.VerificationResource
import mediation.MediationCallback
import app.debug.AppLogger
import json.JsonOptions
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no fields; each call works only from its arguments, so results don't depend on earlier
 * calls.
 */
class AdResponseParser : ConfigResponse {

    /**
     * Mediation entries come first in the returned list, and the main ad, if it parses, is
     * appended last. Any JSONException thrown inside the outer try is reported to
     * remoteLoggerManager.onInitFailed and wrapped in InvalidAdResponseException; this includes
     * one rethrown from the parseAd failure below. Exceptions that are not JSONException pass
     * through unchanged.
     */
    @Throws(InvalidAdResponseException::class, AdFormatException::class)
    override fun parse(
        rawAdResponse: String,
        remoteLoggerManager: MediationCallback,
        isDsaEnabled: Boolean,
    ): AdsResponse {
        return try {
            // Malformed text fails here with JSONException, before any mediation parsing happens.
            val adResponseObject = JSONObject(rawAdResponse)

            // When noAdUrl is absent, optString returns an empty string rather than null.
            var mediationFallbackUrl: String? = adResponseObject.optString("noAdUrl")

            // Copied into a mutable ArrayList so the main ad can be appended after the mediation
            // entries.
            val mediationAds = ArrayList(this.parseMediationAds(adResponseObject, isDsaEnabled))

            try {
                // A failure here, such as a missing ad block or a missing androidAdapterClassName,
                // is tolerated as long as at least one mediation entry was parsed. The response
                // then carries only mediation ads and keeps noAdUrl.
                val ad = this.parseAd(adResponseObject, isDsaEnabled)
                mediationAds.add(ad)
                // A successful main ad clears the fallback URL, so noAdUrl is returned only when
                // the list holds mediation entries alone.
                mediationFallbackUrl = null
            } catch (e: Exception) {
                if (mediationAds.isEmpty()) {
                    // With neither mediation entries nor a main ad there is nothing to return, so
                    // the original error surfaces; a JSONException goes on to the catch below.
                    throw e
                }
            }

            AdsResponse(mediationAds.toList(), mediationFallbackUrl)
        } catch (e: JSONException) {
            // The logger is notified before the wrapping exception is thrown, so it receives the
            // original JSONException.
            remoteLoggerManager.onInitFailed(e)
            throw InvalidAdResponseException("The received ad response is invalid. Please check your placement programmation. \nDetailed error: $e")
        }
    }

    /**
     * Builds the directly served ad from the ad object. Only androidAdapterClassName is required
     * through getString. Every other field is optional and becomes null when its key, or its
     * enclosing native, extraParameters, bidding or price block, is missing. Mediation-specific
     * fields are always null here.
     */
    @Throws(AdFormatException::class, JSONException::class)
    private fun parseAd(adResponse: JSONObject, isDsaEnabled: Boolean): AdResponse {
        val ad = adResponse.optJSONObject("ad") ?: throw AdFormatException("No ad in the AdResponse JSON.")

        val native = ad.optJSONObject("native")
        val extraParameters = ad.optJSONObject("extraParameters")
        val bidding = ad.optJSONObject("bidding")
        val price = bidding?.optJSONObject("price")

        // 秒转毫秒
        val closeButtonAppearanceDelay = JsonOptions.optInteger(ad, "closeAppearanceDelay")?.let {
            // Only positive values are scaled, so 3 becomes 3000 while 0 or a negative value is
            // kept as is.
            if (it > 0) it * 1000 else it
        }
        val iconInfoJsonBlock = native?.optJSONObject("icon")
        val coverImageJsonBlock = native?.optJSONObject("coverImage")
        // Throws JSONException when the key is missing, which aborts the whole main ad.
        val androidAdapterClassName = ad.getString("androidAdapterClassName")
        // A missing formatType reaches AdFormat.fromCode as -1.
        val formatType = AdFormat.fromCode(ad.optInt("formatType", -1))
        val bannerIntegrationType = JsonOptions.optInteger(ad, "bannerIntegrationType")
        val insertionId = extraParameters?.let { JsonOptions.optString(it, "insertionId") }
        val html = JsonOptions.optString(ad, "html")
        val scriptUrl = JsonOptions.optString(ad, "scriptUrl")
        val trackingScript = JsonOptions.optString(ad, "trackingScript")
        val impressionPixelUrls = this.parseImpressionUrls(ad)
        val isImpressionPixelInAdMarkup = JsonOptions.optBoolean(ad, "impressionPixelInADM")
        val adLoadedPixelUrls = this.parseLoadedUrls(ad)
        val clickPixelUrls = this.parseClickUrls(ad)
        val clickThroughUrl = JsonOptions.optString(ad, "clickUrl")
        val viewCountTrackingEvents = this.parseViewCountTrackers(ad)
        val videoTrackingEvents = this.parseTrackEvents(ad)
        val portraitWidth = JsonOptions.optInteger(ad, "portraitWidth")
        val portraitHeight = JsonOptions.optInteger(ad, "portraitHeight")
        val landscapeWidth = JsonOptions.optInteger(ad, "landscapeWidth")
        val landscapeHeight = JsonOptions.optInteger(ad, "landscapeHeight")
        // Scaled by 1000 with no sign check, so 5 becomes 5000 and -1 becomes -1000.
        val interstitialDuration = JsonOptions.optInteger(ad, "duration")?.let { it * 1000 }
        val shouldCloseOnClick = JsonOptions.optBoolean(ad, "closeOnClick")
        val videoUrl = native?.let { JsonOptions.optString(it, "videoUrl") }
        val vastUrl = native?.let { JsonOptions.optString(it, "vastUrl") }
        val vastMarkup = native?.let { JsonOptions.optString(it, "vastMarkup") }
        // Reads the native block from ad on its own and returns null when native is missing. A
        // non-object element in its array throws and aborts the main ad.
        val adVerifications = this.parseOmSdkVerifications(ad)
        // Only the value 1 maps to true; any other number gives false, and a missing key or native
        // block gives null.
        val isAutoCloseVideo = native?.let { JsonOptions.optInteger(it, "autoclose") }?.let { it == 1 }
        val skipPolicy = native?.let { JsonOptions.optInteger(it, "skipPolicy") }
        val audioMode = native?.let { JsonOptions.optInteger(it, "audioMode") }
        // When videoBlurredBackground exists but lacks blurRadius, optInt yields 0; only a missing
        // native or blur block gives null.
        val videoBlurRadius = native
            ?.optJSONObject("videoBlurredBackground")
            ?.optInt("blurRadius")
        // Same mapping as autoclose: 1 is true, other numbers are false, and missing gives null.
        val isRedirectOnFirstClickOnNativeVideo = native?.let { JsonOptions.optInteger(it, "redirectOnFirstClick") }?.let { it == 1 }
        val extrasParametersMap = extraParameters?.let { JsonOptions.optStringMap(it) }
        val backgroundColor = native?.let { JsonOptions.optString(it, "backgroundColor") }
        val creativeWidth = native?.let { JsonOptions.optInteger(it, "creativeWidth") }
        val creativeHeight = native?.let { JsonOptions.optInteger(it, "creativeHeight") }
        val parallaxVideoWidth = native?.let { JsonOptions.optInteger(it, "parallaxVideoWidth") }
        val parallaxVideoHeight = native?.let { JsonOptions.optInteger(it, "parallaxVideoHeight") }
        val parallaxMode = native?.let { JsonOptions.optInteger(it, "parallaxMode") }
        val parallaxMargins = native?.optJSONObject("parallaxMargins")?.let { JsonOptions.optStringMap(it) }
        val channelType = JsonOptions.optInteger(ad, "channelType")
        val title = native?.let { JsonOptions.optString(it, "title") }
        val body = native?.let { JsonOptions.optString(it, "body") }
        val cta = native?.let { JsonOptions.optString(it, "callToAction") }
        val sponsored = native?.let { JsonOptions.optString(it, "sponsored") }
        val rating = native?.let { JsonOptions.optDouble(it, "rating") }
        val iconUrl = iconInfoJsonBlock?.let { JsonOptions.optString(it, "url") }
        val iconWidth = iconInfoJsonBlock?.let { JsonOptions.optInteger(it, "width") }
        val iconHeight = iconInfoJsonBlock?.let { JsonOptions.optInteger(it, "height") }
        val coverImageUrl = coverImageJsonBlock?.let { JsonOptions.optString(it, "url") }
        val coverImageWidth = coverImageJsonBlock?.let { JsonOptions.optInteger(it, "width") }
        val coverImageHeight = coverImageJsonBlock?.let { JsonOptions.optInteger(it, "height") }
        val biddingPriceCpm = price?.let { JsonOptions.optDouble(it, "cpm") }
        val biddingPriceCurrency = price?.let { JsonOptions.optString(it, "currency") }

        // DSA data is read only when the caller enables it. An incomplete block yields a null
        // config instead of failing the ad.
        val dsaConfig = if (isDsaEnabled) this.parseDsa(ad) else null

        return AdResponse(
            adapterClassName = androidAdapterClassName,
            formatType = formatType,
            bannerIntegrationType = bannerIntegrationType,
            insertionId = insertionId,
            htmlContent = html,
            scriptUrl = scriptUrl,
            trackingScript = trackingScript,
            impressionPixelUrls = impressionPixelUrls,
            isImpressionPixelInAdMarkup = isImpressionPixelInAdMarkup,
            adLoadedPixelUrls = adLoadedPixelUrls,
            clickPixelUrls = clickPixelUrls,
            clickThroughUrl = clickThroughUrl,
            viewabilityTrackingEvents = viewCountTrackingEvents,
            videoTrackingEvents = videoTrackingEvents,
            portraitWidth = portraitWidth,
            portraitHeight = portraitHeight,
            landscapeWidth = landscapeWidth,
            landscapeHeight = landscapeHeight,
            interstitialDuration = interstitialDuration,
            closeOnClick = shouldCloseOnClick,
            closeButtonAppearanceDelay = closeButtonAppearanceDelay,
            videoUrl = videoUrl,
            vastUrl = vastUrl,
            vastMarkup = vastMarkup,
            adVerifications = adVerifications,
            autoCloseWhenVideoEnds = isAutoCloseVideo,
            skipPolicy = skipPolicy,
            audioMode = audioMode,
            blurRadius = videoBlurRadius,
            redirectOnFirstClick = isRedirectOnFirstClickOnNativeVideo,
            extraParameters = extrasParametersMap,
            backgroundColor = backgroundColor,
            creativeWidth = creativeWidth,
            creativeHeight = creativeHeight,
            parallaxVideoWidth = parallaxVideoWidth,
            parallaxVideoHeight = parallaxVideoHeight,
            parallaxMode = parallaxMode,
            parallaxMarginsMap = parallaxMargins,
            mediationAdapterClassName = null,
            mediationSdkId = null,
            mediationSdkName = null,
            mediationServerSideParametersString = null,
            mediationClientSideParameters = null,
            channelType = channelType,
            nativeAdTitle = title,
            nativeAdBody = body,
            nativeAdCallToAction = cta,
            nativeAdAdvertiser = sponsored,
            nativeAdRating = rating,
            nativeAdIconImageUrl = iconUrl,
            nativeAdIconImageWidth = iconWidth,
            nativeAdIconImageHeight = iconHeight,
            nativeAdCoverImageUrl = coverImageUrl,
            nativeAdCoverImageWidth = coverImageWidth,
            nativeAdCoverImageHeight = coverImageHeight,
            biddingPriceCpm = biddingPriceCpm,
            biddingPriceCurrency = biddingPriceCurrency,
            dsaConfig = dsaConfig,
        )
    }


    /**
     * Parses all mediations and their mediation adapters.
     *
     * @param root 需要解析的json对象。
     * @param isDsaEnabled 此处未使用
     *
     * @return The list of the mediation [AdResponse]s.
     */
    @Throws(JSONException::class)
    private fun parseMediationAds(root: JSONObject, isDsaEnabled: Boolean): List<AdResponse> {
        // Entries are collected first so that non-object elements of mediationAds are dropped
        // silently before parsing.
        val mediationAdObjects = ArrayList<JSONObject>()

        // A missing array yields an empty list, which makes the main ad mandatory in parse.
        val mediationArray = root.optJSONArray("mediationAds") ?: return ArrayList()
        for (i in 0 until mediationArray.length()) {
            (mediationArray.get(i) as? JSONObject)?.let { mediationAdObjects.add(it) }
        }
        val mediations = ArrayList<AdResponse>()
        for (mediationAd in mediationAdObjects) {
            // Each entry has its own try. One bad entry, for example one without
            // androidAdapterClassName or with a non-object adLoaded or viewCount element, is
            // logged and skipped while the others are kept.
            try {
                val extraParameters = mediationAd.optJSONObject("extraParameters")
                val androidAdapterClassName: String = mediationAd.getString("androidAdapterClassName")
                val formatType = AdFormat.fromCode(mediationAd.optInt("formatType", -1))
                val bannerIntegrationType = mediationAd.let { JsonOptions.optInteger(it, "bannerIntegrationType") }
                // Unlike for the main ad, insertionId is read from the entry itself, and optString
                // gives an empty string rather than null when it is missing.
                val insertionId = mediationAd.optString("insertionId")
                //region [Impression urls]
                val impressionPixelUrls = this.parseImpressionUrls(mediationAd)
                //endregion [Impression urls]
                //region [Ad loaded urls]
                val adLoadedPixelUrls = this.parseLoadedUrls(mediationAd)
                //endregion [Ad loaded urls]
                //region [Click urls]
                val clickPixelUrls = this.parseClickUrls(mediationAd)
                //endregion [Click urls]
                //region [Viewcount tracking urls]
                val viewabilityTrackingEvents = this.parseViewCountTrackers(mediationAd)
                //endregion [Viewcount tracking urls]
                val width = mediationAd.let { JsonOptions.optInteger(it, "width") }
                // Width and height go into the portrait fields; landscape dimensions, HTML, video
                // and click-through fields stay null for mediation entries.
                val height = mediationAd.let { JsonOptions.optInteger(it, "height") }
                val sdkAdapterClassName = mediationAd.optString("mediationAndroidAdapterClassName")
                // optInt yields 0 when sdkId is missing, and sdkName and the adapter class name
                // become empty strings when missing.
                val sdkId = mediationAd.optInt("sdkId")
                val sdkName = mediationAd.optString("sdkName")
                // Passed on as the server-side parameter string. It is null when placementConfig
                // is missing and an empty string when only placementInfo is missing.
                val placementInfo = mediationAd.optJSONObject("placementConfig")?.optString("placementInfo")
                val channelType = mediationAd.let { JsonOptions.optInteger(it, "channelType") }
                val extraParametersMap = extraParameters?.let { JsonOptions.optStringMap(it) }
                mediations.add(
                    AdResponse(
                        adapterClassName = androidAdapterClassName,
                        formatType = formatType,
                        bannerIntegrationType = bannerIntegrationType,
                        insertionId = insertionId,
                        htmlContent = null,
                        scriptUrl = null,
                        trackingScript = null,
                        impressionPixelUrls = impressionPixelUrls,
                        isImpressionPixelInAdMarkup = null,
                        adLoadedPixelUrls = adLoadedPixelUrls,
                        clickPixelUrls = clickPixelUrls,
                        clickThroughUrl = null,
                        viewabilityTrackingEvents = viewabilityTrackingEvents,
                        videoTrackingEvents = null,
                        portraitWidth = width,
                        portraitHeight = height,
                        landscapeWidth = null,
                        landscapeHeight = null,
                        interstitialDuration = null,
                        extraParameters = extraParametersMap,
                        mediationAdapterClassName = sdkAdapterClassName,
                        mediationSdkId = sdkId,
                        mediationSdkName = sdkName,
                        mediationServerSideParametersString = placementInfo,
                        channelType = channelType,
                    )
                )
            } catch (e: Exception) {
                AppLogger.getInstance().log("SASAdResponseParserImpl", "Mediation ad parsing failure, $e")
            }
        }

        return mediations
    }

    /**
     * Reads a comma-separated string of impression URLs, first from impUrls and, when JsonOptions
     * finds nothing there, from impUrl.
     */
    fun parseImpressionUrls(rawAdJson: JSONObject): List<String>? {
        var impressionUrlsContent = rawAdJson.let { JsonOptions.optString(it, "impUrls") }
        impressionUrlsContent = impressionUrlsContent ?: rawAdJson.optString("impUrl")

        // A blank string or a lone comma means there are no URLs, reported as null rather than as
        // an empty list.
        if (impressionUrlsContent.isNullOrBlank() || impressionUrlsContent == ",") {
            return null
        }

        val impressionPixelUrls = impressionUrlsContent
            .split(Regex("\\s*,\\s*[hH][tT]{2}[pP]"))
            .mapIndexed { i, it -> ((if (i > 0) "http" else "") + it).trim() }
            .toMutableList()

        if (impressionPixelUrls.isNotEmpty() && impressionPixelUrls.last().endsWith(",")) {
            val lastPixelUrl = impressionPixelUrls.removeAt(impressionPixelUrls.lastIndex).let {
                it.substring(
                    startIndex = 0,
                    endIndex = it.length - 1
                )
            }
            impressionPixelUrls.add(lastPixelUrl.trim())
        }

        return impressionPixelUrls.toList()
    }

    /**
     * Builds OM SDK verifications from native.omSDKAdVerifications and skips entries whose
     * javascriptResourceUrl is blank or missing. Each kept entry gets one JavaScript resource
     * marked for injection via Kotlin and an empty list of custom objects. Its vendor and
     * parameters strings are empty when their keys are absent. Returns null when nothing is kept.
     */
    @Throws(JSONException::class)
    fun parseOmSdkVerifications(rawAdJson: JSONObject): List<AdVerification>? {
        return rawAdJson.optJSONObject("native")
            ?.optJSONArray("omSDKAdVerifications")
            ?.let { jsArray ->
                val result = ArrayList<AdVerification>()
                repeat(jsArray.length()) { index ->
                    val jsObj = jsArray.getJSONObject(index)
                    val url = jsObj.optString("javascriptResourceUrl", "")
                    if (url.isNotBlank()) {
                        result.add(
                            AdVerification(
                                vendor = jsObj.optString("vendor"),
                                // Only verifications with a URL to a Javascript resource are supported.
                                configurations = listOf(
                                    VerificationResource(
                                        type = VerificationResource.Type.JAVASCRIPT,
                                        url = url,
                                        javaScriptContent = null,
                                        injectViaKotlin = true,
                                        supportedApi = null
                                    )
                                ),
                                customObjects = arrayListOf(),
                                parameters = jsObj.optString("verificationParameters")
                            )
                        )
                    }
                }
                result.toList().takeIf { it.isNotEmpty() }
            }
    }

    /**
     * Collects adLoaded[i].trackUrl values that pass URLUtil.isValidUrl and drops invalid or
     * missing ones. A non-object element throws JSONException, and an empty result becomes null.
     */
    @Throws(JSONException::class)
    fun parseLoadedUrls(rawAdJson: JSONObject): List<String>? {
        return rawAdJson.optJSONArray("adLoaded")?.let { jsonArray ->
            val urls = ArrayList<String>()
            repeat(jsonArray.length()) { index ->
                val obj = jsonArray.getJSONObject(index)
                val url = JsonOptions.optString(obj, "trackUrl")
                if (url != null && URLUtil.isValidUrl(url)) {
                    urls.add(url)
                }
            }
            urls.toList().takeIf { it.isNotEmpty() }
        }
    }

    /**
     * Click trackers come from the trackClickUrls string array. countClickUrl is consulted only
     * when that array is missing or has no URL that passes URLUtil.isValidUrl.
     */
    fun parseClickUrls(rawAdJson: JSONObject): List<String>? {
        val clickUrls: MutableList<String> = rawAdJson.optJSONArray("trackClickUrls")?.let { tracks ->
            val urls = ArrayList<String>()
            repeat(tracks.length()) { index ->
                val url = tracks.optString(index)
                if (URLUtil.isValidUrl(url)) {
                    urls.add(url)
                }
            }
            // An empty list turns into null and is then replaced by a new ArrayList, so clickUrls
            // is mutable for the fallback below.
            urls.takeIf { it.isNotEmpty() }
        } ?: ArrayList()


        if (clickUrls.isEmpty()) {
            rawAdJson.let { JsonOptions.optString(it, "countClickUrl") }?.let { url ->
                if (URLUtil.isValidUrl(url)) {
                    clickUrls.add(url)
                }
            }
        }

        // Returns null, not an empty list, when neither source supplied a valid URL.
        return clickUrls.takeIf { it.isNotEmpty() }
    }

    /**
     * Any exception makes the whole result null rather than a partial config. Causes include a
     * missing dsa block, a missing behalf, paid, adrender or pubrender, a transparency element
     * that is not an object, and a transparency entry without domain or dsaparams.
     */
    fun parseDsa(rawAdJson: JSONObject): DsaConfig? = try {
        val dsaJsonBlock = rawAdJson.getJSONObject("dsa")
        val transparencies = ArrayList<DsaTransparency>()

        // transparency is optional; without it the list stays empty and the config can still be
        // built.
        dsaJsonBlock.optJSONArray("transparency")?.let { transparencyArray ->
            for (i in 0 until transparencyArray.length()) {
                // This is a hard cast, so a non-object element throws ClassCastException, which
                // the catch turns into null.
                val transparencyJson = transparencyArray[i] as JSONObject
                val transparencyParams = ArrayList<Int>()

                // A non-integer value in dsaparams makes getInt throw, which also discards the
                // whole config.
                val paramArray = transparencyJson.getJSONArray("dsaparams")
                for (j in 0 until paramArray.length()) {
                    transparencyParams.add(paramArray.getInt(j))
                }
                transparencies.add(
                    DsaTransparency(
                        domain = transparencyJson.getString("domain"),
                        params = transparencyParams.toList()
                    )
                )
            }
        }

        val behalf = dsaJsonBlock.getString("behalf")
        val paid = dsaJsonBlock.getString("paid")
        val adRendererConfiguration = DsaAdRender.fromCode(dsaJsonBlock.getInt("adrender"))
        val publisherRendererConfiguration = DsaPubRender.fromCode(dsaJsonBlock.getInt("pubrender"))
        val transparencyList = transparencies.toList()
        // Keeps the whole dsa block serialized, including keys that are not mapped to fields.
        val rawValue = dsaJsonBlock.toString()

        DsaConfig(
            behalf = behalf,
            paid = paid,
            adRender = adRendererConfiguration,
            pubRender = publisherRendererConfiguration,
            transparency = transparencyList,
            rawValue = rawValue
        )
    } catch (e: Exception) {
        null
    }

    /**
     * Expands native.trackEvents.urlTemplate into one tracking event per TrackingEvent value.
     * Every "[eventName]" in the template is replaced with that value's toString(), so
     * "x?n=[eventName]" for a value printing as start becomes "x?n=start". A template without the
     * placeholder gives every event the same URL. The result is null when native, trackEvents or
     * urlTemplate is missing.
     */
    fun parseTrackEvents(
        rawAdJson: JSONObject,
    ): List<SasVideoTrackingEvent>? {
        return rawAdJson.optJSONObject("native")
            ?.optJSONObject("trackEvents")
            ?.let { JsonOptions.optString(it, "urlTemplate") }
            ?.let {
                val trackEvents = TrackingEvent.values()

                val videoTrackingEvents = ArrayList<SasVideoTrackingEvent>()
                repeat(trackEvents.size) { index ->
                    val event = trackEvents[index]
                    videoTrackingEvents.add(
                        SasVideoTrackingEvent(
                            eventName = event.toString(),
                            eventUrl = it.replace("[eventName]", event.toString()).trim(),
                            isConsumable = TrackingEvent.consumableEvents.contains(event),
                            -1L
                        )
                    )
                }
                // Becomes null only when TrackingEvent has no values.
                videoTrackingEvents.toList().takeIf { it.isNotEmpty() }
            }
    }

    /**
     * Builds viewability trackers from the viewCount array. Each entry needs a positive duration
     * in seconds and an area percentage from 0 to 100. Its trackUrl is not validated and is an
     * empty string when missing.
     */
    @Throws(JSONException::class)
    fun parseViewCountTrackers(rawAdJson: JSONObject): List<ViewabilityTrackingEvent>? {
        return rawAdJson.optJSONArray("viewCount")?.let { vcc ->
            val events = ArrayList<ViewabilityTrackingEvent>()
            repeat(vcc.length()) { index ->
                val viewCountCounter = vcc.getJSONObject(index)

                val trackUrl = viewCountCounter.optString("trackUrl")
                // 2 becomes 2000; a missing duration becomes -1000 and 0 stays 0, and both of
                // these are rejected below.
                val trackDuration = viewCountCounter.optInt("duration", -1) * 1000L
                // Converts the percentage to a fraction: 50 gives 0.5, a missing value gives -0.01
                // and 150 gives 1.5, and the last two fail the range check.
                val minimumViewPercent = viewCountCounter.optInt("area", -1) / 100.0

                if (trackDuration > 0 && minimumViewPercent in 0.0..1.0) {
                    events.add(
                        ViewabilityTrackingEvent(
                            name = "viewcount",
                            url = trackUrl,
                            isConsumable = true,
                            trackDuration = trackDuration,
                            minimumPercentage = minimumViewPercent
                        )
                    )
                }
            }
            // Returns null when no entry passed the checks.
            events.toList().takeIf { it.isNotEmpty() }
        }
    }

    companion object
}
