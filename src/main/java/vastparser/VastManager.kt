/*
 * parse walks the VAST chain. Each round parses the current document and takes its first Ad; it
 * returns an InLine at once, or records the Wrapper, fills the macros of its VASTAdTagURI and
 * fetches the next document within the time left. inlineAd then merges the inline ad with every
 * recorded wrapper, so the impressions, errors, click tracking, tracking events, verifications and
 * viewability pixels of the whole chain land in one VastAdInline. A missing Ad, Wrapper or tag URL
 * gives null; running out of time or wrapper rounds throws.
 */
package vastparser

import app.device.MainThreadExecutor
import mediation.MediationCallback
import okhttp3.Request
import org.w3c.dom.Element
import org.w3c.dom.Node
import verification.AdVerification
import verification.VerificationEvent
import verification.VerificationResource
import java.io.ByteArrayInputStream
import java.util.concurrent.TimeUnit
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The display SDK's VAST parser: it reads the first ad of a VAST document; a wrapper's ad tag is
 * fetched, with the request parameters in its macros, and its pixels are added to the ad it leads to.
 */
class VastManager private constructor(
    private val markup: String,
    private val remoteLogger: MediationCallback?,
    private val requestParams: () -> Map<String, String>,
) : VastParser {

    class Builder(private val markup: String) {
        private var caching = false
        private var remoteLogger: MediationCallback? = null
        /**
         * The function is called again for every wrapper, so its values are taken when each tag
         * URL is built.
         */
        private var requestParams: () -> Map<String, String> = { emptyMap() }

        /** Media files are streamed, never cached, whatever is asked. */
        fun withCaching(caching: Boolean) = apply { this.caching = caching }

        /**
         * Receives one log line for each wrapper followed, with its filled URL.
         */
        fun withRemoteLogger(remoteLogger: MediationCallback) = apply { this.remoteLogger = remoteLogger }

        fun withRequestParams(requestParams: () -> Map<String, String>) = apply { this.requestParams = requestParams }

        fun build(): VastParser = VastManager(markup, remoteLogger, requestParams)
    }

    /**
     * timeoutMillis bounds the whole chain, not each request.
     */
    override fun parse(timeoutMillis: Long): VastAdInline? {
        val deadline = System.currentTimeMillis() + timeoutMillis
        var document = markup
        val wrappers = ArrayList<Element>()
        // There is one round more than MAX_WRAPPERS: with five wrappers, the sixth round reads the
        // inline. A sixth wrapper still has its tag fetched before the loop ends and throws.
        repeat(MAX_WRAPPERS + 1) {
            // Because repeat is inline, return here leaves parse itself. A document without an Ad
            // gives null, and text that is not XML throws from the parser.
            val ad = firstAd(document) ?: return null
            val inline = child(ad, "InLine")
            // InLine is checked before Wrapper, so an Ad holding both counts as inline.
            if (inline != null) return inlineAd(inline, wrappers)
            val wrapper = child(ad, "Wrapper") ?: return null
            // Wrappers are kept in fetch order, outermost first.
            wrappers.add(wrapper)
            val tagUrl = text(child(wrapper, "VASTAdTagURI")) ?: return null
            // Each [KEY] is replaced literally, without URL encoding, and unknown macros stay as
            // written. With the companion's map and no advertising id, ?ifa=[IFA] becomes ?ifa=.
            val url = requestParams().entries.fold(tagUrl) { url, (key, value) -> url.replace("[$key]", value) }
            remoteLogger?.onLog("VAST wrapper: $url")
            // The deadline is checked only before a fetch. With 3000 ms allowed and 2500 ms spent,
            // the next request gets a 500 ms call timeout.
            val left = deadline - System.currentTimeMillis()
            if (left <= 0) throw IllegalStateException("VAST parsing timed out")
            // A copy of the shared client with its own call timeout; the call is synchronous on
            // the calling thread, so parse belongs off the main thread. A missing body becomes an
            // empty string.
            document = MainThreadExecutor.getHttpClient().newBuilder().callTimeout(left, TimeUnit.MILLISECONDS).build()
                .newCall(Request.Builder().url(url).build()).execute().use { it.body?.string() ?: "" }
        }
        // Reached only when the last allowed round met another wrapper.
        throw IllegalStateException("More than $MAX_WRAPPERS VAST wrappers")
    }

    private fun inlineAd(inline: Element, wrappers: List<Element>): VastAdInline {
        // Wrappers come first, outermost to innermost, then the inline, so every merged list keeps
        // that order.
        val all = wrappers + inline
        // elements searches all descendants, so each Linear of every creative of the inline ad
        // yields one LinearCreative.
        val creatives = elements(inline, "Linear").map { linear ->
            val mediaFile = elements(linear, "MediaFile").firstOrNull()
            // The MediaFile is the first in document order, with width and height 0 when missing
            // or not numeric. Click tracking and tracking events come from the whole chain,
            // including other creatives of the inline, not only from this Linear.
            LinearCreative(
                skipOffset = linear.getAttribute("skipoffset").ifEmpty { null },
                mediaFile = mediaFile?.let { LinearCreative.MediaFile(text(it), it.getAttribute("width").toIntOrNull() ?: 0, it.getAttribute("height").toIntOrNull() ?: 0) },
                clickUrls = all.flatMap { texts(it, "ClickTracking") },
                clickThroughUrl = text(elements(linear, "ClickThrough").firstOrNull()),
                adParameters = text(child(linear, "AdParameters")),
                trackingEventList = all.flatMap { creative -> elements(creative, "Linear").flatMap { tracking(it) } },
            )
        }
        // Each ViewableImpression child element with text becomes a node named by its tag, so
        // <Viewable>u</Viewable> gives the pair Viewable and u.
        return VastAdInline(
            linearCreatives = creatives,
            impressionUrls = all.flatMap { texts(it, "Impression") },
            errorUrls = all.flatMap { texts(it, "Error") },
            adVerification = all.flatMap { elements(it, "Verification") }.map { verification(it) },
            viewabilityEvents = all.flatMap { elements(it, "ViewableImpression") }.flatMap { impression ->
                impression.childNodes.let { nodes -> (0 until nodes.length).map { nodes.item(it) } }
                    .filterIsInstance<Element>().mapNotNull { node -> text(node)?.let { TrackingNode(node.tagName, it) } }
            },
        )
    }

    /**
     * A missing vendor attribute gives an empty string, and JavaScriptResource entries without
     * text are dropped. Tracking entries become verification events, and missing
     * VerificationParameters give an empty string.
     */
    private fun verification(element: Element) = AdVerification(
        vendor = element.getAttribute("vendor"),
        configurations = elements(element, "JavaScriptResource").mapNotNull { resource ->
            text(resource)?.let { VerificationResource(VerificationResource.Type.JAVASCRIPT, it, null, false, resource.getAttribute("apiFramework").ifEmpty { null }) }
        },
        customObjects = tracking(element).map { VerificationEvent(it.eventName, it.eventUrl) },
        parameters = text(child(element, "VerificationParameters")) ?: "",
    )

    /**
     * Tracking nodes without a URL are skipped; a missing event attribute gives an empty event
     * name.
     */
    private fun tracking(element: Element) = elements(element, "Tracking").mapNotNull { node ->
        text(node)?.let { TrackingNode(node.getAttribute("event"), it) }
    }

    companion object {
        /**
         * The number of wrappers followed before giving up.
         */
        private const val MAX_WRAPPERS = 5

        /** The macros a wrapper's ad tag URL may hold, with their values. */
        fun requestParams(advertisingId: String?, sdkName: String, version: String, placementId: String?): Map<String, String> = mapOf(
            "IFA" to (advertisingId ?: ""),
            "SDK_NAME" to sdkName,
            "SDK_VERSION" to version,
            "PLACEMENT_ID" to (placementId ?: ""),
        )

        private fun firstAd(document: String): Element? {
            val factory = DocumentBuilderFactory.newInstance()
            // Surrounding whitespace is trimmed, because an XML declaration must start the text.
            // Only the first Ad is read, and any later ads are ignored.
            val root = factory.newDocumentBuilder().parse(ByteArrayInputStream(document.trim().toByteArray())).documentElement
            return elements(root, "Ad").firstOrNull()
        }

        /**
         * Returns descendants at any depth, in document order; the cast holds because
         * getElementsByTagName returns only elements.
         */
        private fun elements(element: Element, tag: String): List<Element> =
            element.getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

        /**
         * Looks at direct children only, unlike elements, so an InLine nested deeper than the Ad's
         * own children is not found.
         */
        private fun child(element: Element, tag: String): Element? =
            element.childNodes.let { nodes -> (0 until nodes.length).map { nodes.item(it) } }
                .firstOrNull { it.nodeType == Node.ELEMENT_NODE && it.nodeName == tag } as Element?

        private fun text(element: Element?): String? = element?.textContent?.trim()?.ifEmpty { null }

        /**
         * Entries with blank text are dropped.
         */
        private fun texts(element: Element, tag: String) = elements(element, tag).mapNotNull { text(it) }
    }
}
