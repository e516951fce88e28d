/*
 * Describes a banner ad's integration type and size, derived from an internal AdResponse. The
 * companion create rejects any response whose format is not BANNER by throwing AdFormatException.
 * It then decodes the integration code and takes the portrait width and height unchanged, and
 * either of them may be null.
 */
package ad.response

import errors.AdFormatException

class BannerAd(

    @get:JvmName("getBannerIntegrationType")
    @get:JvmSynthetic

    val bannerIntegrationType: BannerIntegrationType,

    @get:JvmName("getWidth")
    @get:JvmSynthetic

    val width: Int?,

    @get:JvmName("getHeight")
    @get:JvmSynthetic

    val height: Int?,
) {
    /**
     * The code field is private and fromCode matches literal values, so adding a type needs a new
     * branch in fromCode.
     */
    enum class BannerIntegrationType(private val code: Int) {
        DEFAULT(0),
        VIDEO_HEADER_AD(1);

        companion object {
            /**
             * Create BannerIntegrationType form an int code
             *
             * @param code The int code provided by the endpoint
             * @return The corresponding BannerIntegrationType
             */
            @JvmSynthetic
            fun fromCode(code: Int?): BannerIntegrationType {
                // Only 1 maps to VIDEO_HEADER_AD; null, 0 or any unknown code gives DEFAULT.
                return when(code) {
                    1 -> VIDEO_HEADER_AD

                    else -> DEFAULT
                }
            }
        }
    }

    /**
     * Value equality over all three properties. hashCode combines the same fields, counting null
     * sizes as 0.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannerAd) return false

        if (bannerIntegrationType != other.bannerIntegrationType) return false
        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bannerIntegrationType.hashCode()
        result = 31 * result + (width?.hashCode() ?: 0)
        result = 31 * result + (height?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SASBannerAd(bannerIntegrationType=$bannerIntegrationType, width=$width, height=$height)"
    }

    companion object {
        /**
         * Create a BannerAd from an AdResponse
         *
         * @param ad The internal AdResponse
         * @return The corresponding BannerAd
         */
        @JvmSynthetic
        internal fun create(ad: AdResponse): BannerAd {
            // This check runs before any field is read, so a response that is not a banner never
            // produces a BannerAd.
            if (ad.formatType != AdFormat.BANNER) {
                throw AdFormatException("${AdFormat.BANNER} format is expected but ${ad.formatType} ad format was received")
            }


            return BannerAd(
                bannerIntegrationType = BannerIntegrationType.fromCode(ad.bannerIntegrationType),
                width = ad.portraitWidth,
                height = ad.portraitHeight,
            )
        }
    }
}
