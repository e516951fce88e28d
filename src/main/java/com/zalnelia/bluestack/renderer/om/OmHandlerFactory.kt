/*
 * Creates OM components only when the named OM script can be read and has content. createOmHandler
 * gives a plain event handler, and createOmTracker gives a tracker that can also stop sessions on
 * demand. Both pass the HTML creative's content URL as the session's custom reference, or null for
 * other creatives. When the script check fails, both return null.
 */
package com.zalnelia.bluestack.renderer.om

import android.content.Context
import com.zalnelia.bluestack.renderer.AdCreativeModel
import com.zalnelia.bluestack.renderer.HtmlAdCreativeData
import com.zalnelia.bluestack.sdk.perf.vast.VastView

internal abstract class OmHandlerFactory {

    companion object {
        @JvmStatic
        fun createOmHandler(
            context: Context,
            omScriptName: String?,
            adCreativeModel: AdCreativeModel,
            omStaticAd: OmidSession,
        ) : OmEventHandler? {
            // Kotlin only smart-casts adCreativeData to HtmlAdCreativeData if the property is
            // stable. Any other creative type yields null here.
            val vastUrl =
                if (adCreativeModel.adCreativeData is HtmlAdCreativeData) {
                    adCreativeModel.adCreativeData.contentUrl
                } else {
                    null
                }
            // The script text is never passed on. It only decides whether a handler is made.
            val omScript = VastView.readOmScript(context, omScriptName)
            // A handler is returned only when the named OM script is read as non-null and is not
            // blank.
            return if (omScript != null && omScript.isNotBlank()) {
                OmEventHandler(omStaticAd, vastUrl)
            } else {
                null
            }
        }

        /**
         * The same script check as createOmHandler, but the reference URL comes from
         * extractVastUrl and the result is an OmViewTracker.
         */
        @JvmStatic
        fun createOmTracker(
            context: Context,
            omScriptName: String?,
            adCreativeModel: AdCreativeModel,
            omStaticAd: OmidSession,
        ) : OmViewTracker? {
            val omScript = VastView.readOmScript(context, omScriptName)
            return if (omScript != null && omScript.isNotBlank()) {
                OmViewTracker(omStaticAd, extractVastUrl(adCreativeModel))
            } else {
                null
            }
        }

        /**
         * The same branch as the inline one in createOmHandler, so a change to one should be made
         * in both.
         */
        private fun extractVastUrl(adCreativeModel: AdCreativeModel): String? {
            return if (adCreativeModel.adCreativeData is HtmlAdCreativeData) {
                adCreativeModel.adCreativeData.contentUrl
            } else {
                null
            }
        }
    }
}
