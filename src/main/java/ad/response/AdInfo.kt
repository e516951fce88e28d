/*
 * Builds the public description of a loaded ad from an internal AdResponse. The companion create
 * derives an aspect ratio and copies the ad's DSA settings into DigitalServiceAct. It also parses
 * the nested "rtb" map of the extra parameters into ProgrammaticInfo and keeps the rest of those
 * parameters after dropping identifier keys. Because "rtb" is one of the dropped keys, bidding
 * data reaches callers through programmaticInfo and not through extraParameters.
 */
package ad.response

import dsa.DsaAdRender
import dsa.DsaPubRender
import dsa.DsaTransparency

/**
 * Immutable snapshot of one ad. extraParameters is never null, because create substitutes an empty
 * map when the response has none.
 */
data class AdInfo(

    @get:JvmName("getInsertionId")
    @get:JvmSynthetic

    val insertionId: String?,

    @get:JvmName("getAspectRatio")
    @get:JvmSynthetic

    val aspectRatio: Double?,

    @JvmSynthetic

    val mediationSdkName: String?,

    @get:JvmName("getProgrammaticInfo")
    @get:JvmSynthetic

    val programmaticInfo: ProgrammaticInfo?,

    @get:JvmName("getDigitalServiceAct")
    @get:JvmSynthetic

    val digitalServiceAct: DigitalServiceAct?,

    @get:JvmName("getExtraParameters")
    @get:JvmSynthetic

    val extraParameters: Map<String, Any?>,
) {
    /**
     * Copy of the response's dsaConfig values, built only when that config is present.
     */
    data class DigitalServiceAct(

        @get:JvmName("getBehalf")
        @get:JvmSynthetic

        val behalf: String,

        @get:JvmName("getPaid")
        @get:JvmSynthetic

        val paid: String,

        @get:JvmName("getAdRender")
        @get:JvmSynthetic

        val adRender: DsaAdRender,

        @get:JvmName("getPubRender")
        @get:JvmSynthetic

        val pubRender: DsaPubRender,

        @get:JvmName("getTransparency")
        @get:JvmSynthetic

        val transparency: List<DsaTransparency>,
    )

    /**
     * Bidding identifiers and cleared price read from the "rtb" sub-map. Every field is nullable
     * because each key may be absent or may hold a value that is not a string.
     */
    data class ProgrammaticInfo(

        @get:JvmName("getAdvertiserId")
        @get:JvmSynthetic

        val advertiserId: String?,

        @get:JvmName("getAuctionId")
        @get:JvmSynthetic

        val auctionId: String?,

        @get:JvmName("getBuyerId")
        @get:JvmSynthetic

        val buyerId: String?,

        @get:JvmName("getCampaignId")
        @get:JvmSynthetic

        val campaignId: String?,

        @get:JvmName("getCreativeId")
        @get:JvmSynthetic

        val creativeId: String?,

        @get:JvmName("getDealId")
        @get:JvmSynthetic

        val dealId: String?,

        @get:JvmName("getDspId")
        @get:JvmSynthetic

        val dspId: String?,

        @get:JvmName("getPublisherId")
        @get:JvmSynthetic

        val publisherId: String?,

        @get:JvmName("getClearedPricePublisherCurrency")
        @get:JvmSynthetic

        val clearedPricePublisherCurrency: String?,

        @get:JvmName("getPublisherCurrencyCode")
        @get:JvmSynthetic

        val publisherCurrencyCode: String?,

        @get:JvmName("getExternalDealId")
        @get:JvmSynthetic

        val externalDealId: String?,
    ) {
        companion object {
            /**
             * Returns null when the map is null or when its "rtb" entry is missing or is not a
             * map. Otherwise each field is read with a safe cast, so a key holding a number
             * instead of a string yields null for that field rather than an exception.
             */
            @JvmSynthetic
            fun fromMap(map: Map<String, Any?>?): ProgrammaticInfo? {
                if (map == null) return null

                val bidInfoMap = map["rtb"] as? Map<*, *> ?: return null

                return ProgrammaticInfo(
                    advertiserId = bidInfoMap["advertiserId"] as? String,
                    auctionId = bidInfoMap["auctionId"] as? String,
                    buyerId = bidInfoMap["buyerId"] as? String,
                    campaignId = bidInfoMap["campaignId"] as? String,
                    creativeId = bidInfoMap["creativeId"] as? String,
                    dealId = bidInfoMap["dealId"] as? String,
                    dspId = bidInfoMap["dspId"] as? String,
                    publisherId = bidInfoMap["publisherId"] as? String,
                    clearedPricePublisherCurrency = bidInfoMap["clearedPricePublisherCurrency"] as? String,
                    publisherCurrencyCode = bidInfoMap["publisherCurrencyCode"] as? String,
                    externalDealId = bidInfoMap["externalDealId"] as? String,
                )
            }
        }
    }

    override fun toString(): String {
        return "SASAdInfo(insertionId=$insertionId, aspectRatio=$aspectRatio, mediationSdkName=$mediationSdkName, programmaticInfo=$programmaticInfo, digitalServiceAct=$digitalServiceAct, extraParameters=$extraParameters)"
    }

    companion object {
        /**
         * Create AdInfo from an ad response
         *
         * @param ad The ad response
         * @param mediationSdkName The name of the originating mediation SDK
         * @return The corresponding AdInfo object
         */
        @JvmSynthetic
        internal fun create(ad: AdResponse, mediationSdkName: String? = null): AdInfo {
            val aspectRatio = when(ad.formatType) {
                AdFormat.NATIVE_AD -> -1.0 // invalid value for native ad because it doesn't have aspect ratio
                else -> {
                    // A missing dimension or a zero height yields null instead of a division by
                    // zero. Width is converted to Double first, so 320 by 50 gives 6.4 rather than
                    // the 6 of integer division.
                    if (ad.portraitWidth == null || ad.portraitHeight == null || ad.portraitHeight == 0) null
                    else ad.portraitWidth.toDouble() / ad.portraitHeight
                }
            }
            var dsaConfig: DigitalServiceAct? = null
            // The DSA fields are copied one by one into the public DigitalServiceAct type; with no
            // dsaConfig the value stays null.
            ad.dsaConfig?.let { dsaConfig = DigitalServiceAct(it.behalf, it.paid, it.adRender, it.pubRender, it.transparency) }

            // ProgrammaticInfo.fromMap must read the raw extra parameters, since
            // filterExtraParameters strips the "rtb" key it needs. filterNot builds a new map, so
            // the response's own map is left unchanged.
            return AdInfo(
                insertionId = ad.insertionId,
                aspectRatio = aspectRatio,
                mediationSdkName = mediationSdkName,
                programmaticInfo = ProgrammaticInfo.fromMap(ad.extraParameters),
                digitalServiceAct = dsaConfig,
                extraParameters = filterExtraParameters(ad.extraParameters)
            )
        }

        /**
         * Removes keys that exactly match the listed names and returns an empty map for null
         * input. For example, a map with keys "rtb" and "foo" comes back with only "foo".
         */
        private fun filterExtraParameters(map: Map<String, Any?>?): Map<String, Any?> {
            val skippedKeys = arrayOf("advertiserId", "campaignId", "creativeId", "insertionId", "templateId", "rtb")
            return map?.filterNot { skippedKeys.contains(it.key) } ?: emptyMap()
        }
    }
}
