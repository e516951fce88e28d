/*
 * Builds the two parts of an ad call from a request, its app and device environment, and the
 * remote configuration. The url getter appends the entries of buildAdParams to the configured base
 * URL, sorted by key and URL-encoded. The parameters getter gathers a separate map of app, SDK,
 * network, privacy, ad and location values. Both put config extras in first, so their own keys
 * replace same-named extras. Nothing is cached: each read rebuilds from current state.
 */
package ad.request

import ad.response.AdEnvironment
import app.device.UrlUtils
import config.RemoteConfig
import network.NetworkInfoProvider
import org.json.JSONArray
import util.toStrings

internal class AdUrlBuilder(
    private val adRequestInfo: AdRequestInfo,
    private val contextInfo: AdEnvironment,
    private val remoteConfig: RemoteConfig
) : AdRequest2 {

    override val url: String
        get() {
            val path = StringBuilder(remoteConfig.config.baseUrl)
            path.append("/ac?")

            // parameters are appended in key order
            val params = buildAdParams()
            // Sorting keeps the query order stable whatever the insertion order; each encoded
            // value is followed by an ampersand.
            for (key in params.keys.sorted()) {
                val value = params[key]
                if (value != null) {
                    path.append(key)
                    path.append("=")
                    path.append(UrlUtils.urlEncode(value))
                    path.append("&")
                }
            }

            // Drops the final ampersand; siteid, pgid and fmtid are always present, so one exists.
            // Example: {siteid=1, pgid=2, fmtid=3} gives base/ac?fmtid=3&pgid=2&siteid=1.
            return path.substring(0, path.length - 1)
        }

    override val parameters: Map<String, Any>
        get() = LinkedHashMap<String, Any>().apply {
            // Extras go in first, so any fixed key below replaces a same-named extra.
            remoteConfig.config.extras?.objectParams?.let { putAll(it) }

            put("appname", contextInfo.appUtil.appName)
            put("bundleid", contextInfo.appUtil.bundleId)
            put("sdkversionid", contextInfo.libraryInfo.sdkVersionId)
            put("platform", contextInfo.libraryInfo.platform)
            put("version", contextInfo.libraryInfo.version)
            put("rev", contextInfo.libraryInfo.revision)
            put("csdkrev", contextInfo.coreLibraryInfo.revision)
            // Only wifi is named; every other network type is sent as cell.
            put(
                "connexion", when (contextInfo.networkType) {
                    NetworkInfoProvider.NetworkType.NETWORK_CONNECTION_TYPE_WIFI -> "wifi"
                    else -> "cell"
                }
            )
            put("language", contextInfo.deviceInfo.language2)
            put("tracking", !contextInfo.identity.limitAdTracking)
            contextInfo.identity.gpp?.let {
                put("gpp", it.string)
                put("gpp_sid", it.sectionIds)
            }

            // uid and ifa are sent only with an available advertising id, each only if non-null.
            if (contextInfo.identity.isAdvertisingIdAvailable) {
                contextInfo.identity.advertisingIdentifier?.let { put("uid", it) }
                contextInfo.identity.idfa?.let { put("ifa", it) }
            }

            (adRequestInfo.adPlacement.ads)
                ?.mapNotNull { it.toJson() }
                ?.takeIf { it.isNotEmpty() }
                ?.let { put("sda", JSONArray(it)) }

            (adRequestInfo.adPlacement.extras)
                ?.mapNotNull { it.toJson() }
                ?.takeIf { it.isNotEmpty() }
                ?.let { put("sdc", JSONArray(it)) }

            adRequestInfo.targeting?.let { put("dsa", it.dsa) }

            adRequestInfo.location?.let {
                put("longitude", it.longitude)
                put("latitude", it.latitude)
            }
        }.toMap()

    fun buildAdParams(): Map<String, String> = LinkedHashMap<String, String>().apply {
        // Extras are stringified and added first, so the fixed keys below override them.
        remoteConfig.config.extras?.stringParams?.let { putAll(it.toStrings()) }

        put("siteid", adRequestInfo.adPlacement.siteId.toString())
        put("pgid", adRequestInfo.adPlacement.pageId.toString())
        put("fmtid", adRequestInfo.adPlacement.formatId.toString())

        val tgt = adRequestInfo.adPlacement.keywordTargeting.orEmpty()

        adRequestInfo.adPlacement.adSlotId?.let { put("schain", it) }
        // Without an advertising id a consent marker is appended: "a=1" becomes
        // "a=1;consent=rejected", and an empty tgt becomes just "consent=rejected".
        put(
            "tgt",
            if (!contextInfo.identity.isAdvertisingIdAvailable) {
                val tgtSeparator = if (tgt.isNotEmpty()) ";" else ""
                "${tgt}${tgtSeparator}${"consent=rejected"}"
            } else {
                tgt
            }
        )

        put("visit", "M")
        put("tmstp", adRequestInfo.timestamp)
        put("vct", "4")
        put("vrn", contextInfo.libraryInfo.version)

        contextInfo.identity.gdpr?.let { put("gdpr_consent", it.string) }
        contextInfo.identity.usPrivacy?.let { put("us_privacy", it.string) }

        // sib and ccy are sent together, only when a consent value is set.
        adRequestInfo.consent?.let {
            put("sib", "1")
            put("ccy", it.toString())
        }
    }.toMap()
}
