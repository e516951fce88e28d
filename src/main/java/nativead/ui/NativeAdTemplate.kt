/*
 * Records which view ids of a native ad layout should receive ad assets, and inflates that layout
 * once. Builder collects a required layout id plus nullable slot ids and hands them to the private
 * constructor through build. The two factories pick a layout, set each slot id only when the
 * matching asset in NativeAdAssets is non-null, inflate at once, and hide the views of absent
 * assets. As a result, a getter returns null exactly for a slot whose view was set to GONE. The
 * feedback id is the one slot that both factories always set.
 */
package nativead.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ad.response.NativeAdAssets
import com.callara.displaysdk.R

/**
 * Only Builder can create instances. rootView is a var because inflate fills it on first use. A
 * null slot id means no asset is bound to that view.
 */
class NativeAdTemplate private constructor(
    private val layoutId: Int?,
    private var rootView: ViewGroup?,
    private val titleId: Int?,
    private val bodyId: Int?,
    private val ctaId: Int?,
    private val advertiserId: Int?,
    private val ratingId: Int?,
    private val iconId: Int?,
    private val coverId: Int?,
    private val feedbackId: Int?
) {
    fun getAdvertiserId(): Int? {
        return advertiserId
    }

    fun getBodyId(): Int? {
        return bodyId
    }

    fun getCtaId(): Int? {
        return ctaId
    }

    fun getFeedbackId(): Int? {
        return feedbackId
    }

    fun getIconId(): Int? {
        return iconId
    }

    /**
     * Returns the cached root if there is one. Otherwise it inflates layoutId with no parent and
     * attachToRoot false, casts the result to ViewGroup, stores it in rootView and returns it, so
     * every later call yields the same view. A layout whose root is not a ViewGroup throws
     * ClassCastException here.
     */
    fun inflate(context: Context): ViewGroup {
        val currentRootView = rootView

        if (currentRootView != null) return currentRootView
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return (inflater.inflate(
            layoutId!!,
            null,
            false
        ) as ViewGroup).also { rootView = it }
    }

    fun getCoverId(): Int? {
        return coverId
    }

    fun getRatingId(): Int? {
        return ratingId
    }

    fun getTitleId(): Int? {
        return titleId
    }

    /**
     * Every slot id starts as null, so a setter that is never called leaves its slot unbound in
     * the built template.
     */
    class Builder(private val layoutId: Int) {
        private var titleId: Int? = null
        private var bodyId: Int? = null
        private var ctaId: Int? = null
        private var advertiserId: Int? = null
        private var ratingId: Int? = null
        private var iconId: Int? = null
        private var coverId: Int? = null
        private var feedbackId: Int? = null
        /**
         * This is always null, so every template from build has no root yet and creates it on its
         * first inflate call.
         */
        private val rootView: ViewGroup? = null

        /**
         * build keeps no link to the Builder, so changing the Builder afterwards does not affect
         * templates already built.
         */
        fun build(): NativeAdTemplate {
            return NativeAdTemplate(
                layoutId,
                rootView,
                titleId,
                bodyId,
                ctaId,
                advertiserId,
                ratingId,
                iconId,
                coverId,
                feedbackId
            )
        }

        fun setAdvertiserId(advertiserId: Int?): Builder {
            this.advertiserId = advertiserId
            return this
        }

        fun setBodyId(bodyId: Int?): Builder {
            this.bodyId = bodyId
            return this
        }

        fun setCtaId(ctaId: Int?): Builder {
            this.ctaId = ctaId
            return this
        }

        fun setFeedbackId(feedbackId: Int?): Builder {
            this.feedbackId = feedbackId
            return this
        }

        fun setIconId(iconId: Int?): Builder {
            this.iconId = iconId
            return this
        }

        fun setCoverId(coverId: Int?): Builder {
            this.coverId = coverId
            return this
        }

        fun setRatingId(ratingId: Int?): Builder {
            this.ratingId = ratingId
            return this
        }

        fun setTitleId(titleId: Int?): Builder {
            this.titleId = titleId
            return this
        }

        companion object {
            /**
             * Example: assets with a title and body but no rating give titleId = title_textview,
             * bodyId = body_textview and ratingId = null, and rating_bar is then set to GONE.
             */
            fun createMediumAd(context: Context, nativeAdAssets: NativeAdAssets): NativeAdTemplate {
                val template =
                    Builder(R.layout.native_ad_medium)
                        .setTitleId(if (nativeAdAssets.title != null) R.id.title_textview else null)
                        .setAdvertiserId(if (nativeAdAssets.advertiser != null) R.id.advertiser_textview else null)
                        .setRatingId(if (nativeAdAssets.rating != null) R.id.rating_bar else null)
                        .setCtaId(if (nativeAdAssets.callToAction != null) R.id.cta_button else null)
                        .setBodyId(if (nativeAdAssets.body != null) R.id.body_textview else null)
                        .setIconId(if (nativeAdAssets.iconImage != null) R.id.icon_container else null)
                        .setCoverId(if (nativeAdAssets.mainView != null) R.id.cover_container else null)
                        .setFeedbackId(R.id.customer_feedback_container_view)
                        .build()
                // Inflating here creates and caches the root, so the visibility changes below
                // apply to the same view that later inflate calls return. Each findViewById uses
                // !!, which throws if the layout lacks that id.
                val rootView = template.inflate(context)
                if (nativeAdAssets.title == null) rootView.findViewById<View>(R.id.title_textview)!!.visibility =
                    View.GONE
                if (nativeAdAssets.advertiser == null) rootView.findViewById<View>(R.id.advertiser_textview)!!.visibility =
                    View.GONE
                if (nativeAdAssets.rating == null) rootView.findViewById<View>(R.id.rating_bar)!!.visibility =
                    View.GONE
                if (nativeAdAssets.callToAction == null) rootView.findViewById<View>(R.id.cta_button)!!.visibility =
                    View.GONE
                if (nativeAdAssets.body == null) rootView.findViewById<View>(R.id.body_textview)!!.visibility =
                    View.GONE
                if (nativeAdAssets.iconImage == null) rootView.findViewById<View>(R.id.icon_container)!!.visibility =
                    View.GONE
                if (nativeAdAssets.mainView == null) rootView.findViewById<View>(R.id.cover_container)!!.visibility =
                    View.GONE
                return template
            }

            /**
             * Unlike the medium variant, it never sets body or cover ids, so getBodyId and
             * getCoverId always return null for small templates.
             */
            fun createSmallAd(context: Context, nativeAdAssets: NativeAdAssets): NativeAdTemplate {
                val template =
                    Builder(R.layout.native_ad_small)
                        .setTitleId(if (nativeAdAssets.title != null) R.id.title_textview else null)
                        .setAdvertiserId(if (nativeAdAssets.advertiser != null) R.id.advertiser_textview else null)
                        .setRatingId(if (nativeAdAssets.rating != null) R.id.rating_bar else null)
                        .setCtaId(if (nativeAdAssets.callToAction != null) R.id.cta_button else null)
                        .setIconId(if (nativeAdAssets.iconImage != null) R.id.icon_container else null)
                        .setFeedbackId(R.id.customer_feedback_container_view)
                        .build()
                // Only the five slots that this variant binds are hidden when absent, because the
                // body and cover views are never looked up here.
                val rootView = template.inflate(context)
                if (nativeAdAssets.title == null) rootView.findViewById<View>(R.id.title_textview)!!.visibility =
                    View.GONE
                if (nativeAdAssets.advertiser == null) rootView.findViewById<View>(R.id.advertiser_textview)!!.visibility =
                    View.GONE
                if (nativeAdAssets.rating == null) rootView.findViewById<View>(R.id.rating_bar)!!.visibility =
                    View.GONE
                if (nativeAdAssets.callToAction == null) rootView.findViewById<View>(R.id.cta_button)!!.visibility =
                    View.GONE
                if (nativeAdAssets.iconImage == null) rootView.findViewById<View>(R.id.icon_container)!!.visibility =
                    View.GONE
                return template
            }
        }
    }
}
