/*
 * Collects ad display metadata through chained setters: each one overwrites a single private field
 * and returns the same instance, so calls can come in any order and a repeated call replaces the
 * earlier value. Unset fields keep their defaults: null for text, images and the privacy sheet,
 * not auto-playing, muted, and a rating of -1.
 */
package app.adinfo

import adcontent.Disclosure
import io.bidmachine.ImageData
import io.bidmachine.LabelData
import io.bidmachine.PrivacySheetData

/**
 * Open for subclassing, but every setter returns AdMetadataBuilder, so a chain started on a
 * subclass yields the base type.
 */
open class AdMetadataBuilder : AdMetadata {
    private var label: LabelData? = null
    private var ctaText: String? = null
    private var description: String? = null
    private var title: String? = null
    private var endCard: Disclosure? = null
    private var isAutoPlay: Boolean = false
    private var icon: ImageData? = null
    private var image: ImageData? = null
    /**
     * Sound stays off unless setMuted(false) is called.
     */
    private var isMuted: Boolean = true
    private var privacySheet: PrivacySheetData? = null
    /**
     * -1F stands for no rating; setRating maps null to it too, so an explicit null and a never-set
     * rating look the same.
     */
    private var rating: Float = -1F
    private var advertiserName: String? = null
    private var sponsoredBy: String? = null
    private var domain: String? = null

    fun setLabel(label: LabelData?): AdMetadataBuilder {
        this.label = label
        return this
    }

    fun setCtaText(ctaText: String?): AdMetadataBuilder {
        this.ctaText = ctaText
        return this
    }

    fun setDescription(description: String?): AdMetadataBuilder {
        this.description = description
        return this
    }

    fun setTitle(title: String?): AdMetadataBuilder {
        this.title = title
        return this
    }

    fun setEndCard(endCard: Disclosure?): AdMetadataBuilder {
        this.endCard = endCard
        return this
    }

    fun setAutoPlay(autoPlay: Boolean): AdMetadataBuilder {
        isAutoPlay = autoPlay
        return this
    }

    fun setIcon(icon: ImageData?): AdMetadataBuilder {
        this.icon = icon
        return this
    }

    fun setImage(image: ImageData?): AdMetadataBuilder {
        this.image = image
        return this
    }

    fun setMuted(muted: Boolean): AdMetadataBuilder {
        isMuted = muted
        return this
    }

    fun setPrivacySheet(privacySheet: PrivacySheetData?): AdMetadataBuilder {
        this.privacySheet = privacySheet
        return this
    }

    fun setRating(rating: Float?): AdMetadataBuilder {
        // For example setRating(4.5F) stores 4.5F and setRating(null) stores -1F.
        this.rating = rating ?: -1F
        return this
    }

    fun setAdvertiserName(advertiserName: String?): AdMetadataBuilder {
        this.advertiserName = advertiserName
        return this
    }

    fun setSponsoredBy(sponsoredBy: String?): AdMetadataBuilder {
        this.sponsoredBy = sponsoredBy
        return this
    }

    fun setDomain(domain: String?): AdMetadataBuilder {
        this.domain = domain
        return this
    }

    companion object
}
