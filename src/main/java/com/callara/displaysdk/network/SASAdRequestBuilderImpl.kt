/*
 * Builds an ad call request from placement data, device and app context, privacy identity and
 * remote configuration. buildGetParameters collects query values, and buildUrl joins them onto the
 * configured base URL plus "/ac?" in sorted key order. buildPostParameters collects body values
 * separately, including JSON arrays and objects for audience, content and digital service act
 * data. Both methods start from the extra parameters in the remote config, so a fixed key set
 * later replaces a configured value with the same name.
 */
package com.callara.displaysdk.network

import com.callara.displaysdk.coresdkdisplay.components.remoteconfig.SCSRemoteConfig
import com.callara.displaysdk.coresdkdisplay.network.SCSNetworkInfo
import com.callara.displaysdk.coresdkdisplay.util.SCSUrlUtil
import com.callara.displaysdk.model.SASContextInfo
import com.callara.displaysdk.util.extension.toStringStringMap
import org.json.JSONArray
import org.json.JSONException

internal class SASAdRequestBuilderImpl(
    private val adRequestInfo: SASAdRequestInfo,
    private val contextInfo: SASContextInfo,
    private val remoteConfig: SCSRemoteConfig
) : SASAdRequestBuilder {

    companion object {
        const val AD_CALL_PATH = "/ac?"

        object GetParameterKeys {
            const val SITE_ID = "siteid"
            const val PAGE_ID = "pgid"
            const val FORMAT_ID = "fmtid"
            const val TARGETING = "tgt"
            const val CURRENCY = "ccy"
            const val SUPPLY_INAPP_BIDDING = "sib"
            const val VISIT = "visit"
            const val GDPR_CONSENT = "gdpr_consent"
            const val US_PRIVACY = "us_privacy"
            const val TIMESTAMP = "tmstp"
            const val SUPPLY_CHAIN_OBJECT = "schain"
            const val VIDEO_CLIENT_TECHNOLOGY = "vct"
            const val VIDEO_REVISION_NUMBER = "vrn"
        }

        object PostParameterKeys {
            const val APP_NAME = "appname"
            const val BUNDLE_ID = "bundleid"
            const val SDK_VERSION_ID = "sdkversionid"
            const val PLATFORM = "platform"
            const val SDK_VERSION = "version"
            const val SDK_REVISION_NUMBER = "rev"
            const val GPP_STRING = "gpp"
            const val GPP_SID = "gpp_sid"
            const val SELLER_DEFINED_AUDIENCE = "sda"
            const val SELLER_DEFINED_CONTENT = "sdc"
            const val DIGITAL_SERVICE_ACT = "dsa"
            const val LANGUAGE = "language"
            const val CONNECTION_TYPE = "connexion"
        }
    }

    /**
     * Remote config extras go in first, so siteid, pgid, fmtid and the other fixed keys below
     * always win over them.
     */
    internal fun buildGetParameters(): Map<String, String> {
        val getParameters = mutableMapOf<String, String>()
        remoteConfig.smartConfig.adCallAdditionalParameters?.getParameters?.let {
            getParameters.putAll(it.toStringStringMap())
        }
        getParameters[GetParameterKeys.SITE_ID] = adRequestInfo.adPlacement.siteId.toString()
        getParameters[GetParameterKeys.PAGE_ID] = adRequestInfo.adPlacement.pageId.toString()
        getParameters[GetParameterKeys.FORMAT_ID] = adRequestInfo.adPlacement.formatId.toString()

        val targeting = adRequestInfo.adPlacement.keywordTargeting ?: ""
        // Hack to set the targeting parameter with consent=rejected if needed.
        val targetingValue = if (contextInfo.identity.canSendIDs()) {
            targeting
        } else {
            "$targeting${if (targeting.isNotEmpty()) ";" else ""}consent=rejected"
        }
        // The schain key is written only when the placement provides a supply chain string, and is
        // left out otherwise.
        adRequestInfo.adPlacement.supplyChainObjectString?.let {
            getParameters[GetParameterKeys.SUPPLY_CHAIN_OBJECT] = it
        }
        getParameters[GetParameterKeys.TARGETING] = targetingValue

        getParameters[GetParameterKeys.VISIT] = "M"

        getParameters[GetParameterKeys.TIMESTAMP] = adRequestInfo.timestamp

        getParameters[GetParameterKeys.VIDEO_CLIENT_TECHNOLOGY] = "4"
        getParameters[GetParameterKeys.VIDEO_REVISION_NUMBER] = contextInfo.libraryInfo.version

        // Add TCF string
        contextInfo.identity.tcfString?.tcfString?.let {
            getParameters[GetParameterKeys.GDPR_CONSENT] = it
        }

        contextInfo.identity.ccpaString?.ccpaString?.let {
            getParameters[GetParameterKeys.US_PRIVACY] = it
        }

        // Add in-app bidding currency
        adRequestInfo.biddingCurrency?.let { currency ->
            getParameters[GetParameterKeys.SUPPLY_INAPP_BIDDING] = "1"
            getParameters[GetParameterKeys.CURRENCY] = currency.toString()
        }

        return getParameters.toMap()
    }

    @Throws(JSONException::class)
    override fun buildPostParameters(): Map<String, Any> {
        val postParameters = mutableMapOf<String, Any>()

        remoteConfig.smartConfig.adCallAdditionalParameters?.postParameters?.let {
            postParameters.putAll(it)
        }

        postParameters[PostParameterKeys.APP_NAME] = contextInfo.appUtil.appName
        postParameters[PostParameterKeys.BUNDLE_ID] = contextInfo.appUtil.packageName
        postParameters[PostParameterKeys.SDK_VERSION_ID] =
            contextInfo.libraryInfo.databaseVersionId
        postParameters[PostParameterKeys.PLATFORM] = contextInfo.libraryInfo.platformName
        postParameters[PostParameterKeys.SDK_VERSION] = contextInfo.libraryInfo.version
        postParameters[PostParameterKeys.SDK_REVISION_NUMBER] = contextInfo.libraryInfo.revision
        postParameters["csdkrev"] = contextInfo.coreLibraryInfo.revision

        // Any network type other than WIFI, including an unknown one, is reported as "cell".
        postParameters[PostParameterKeys.CONNECTION_TYPE] = if (contextInfo.networkType ==
            SCSNetworkInfo.NetworkType.NETWORK_CONNECTION_TYPE_WIFI) "wifi" else "cell"
        postParameters[PostParameterKeys.LANGUAGE] = contextInfo.deviceInfo.localeLanguage
        // Sends the inverse of isTrackingLimited, so true means tracking is allowed.
        postParameters["tracking"] = !contextInfo.identity.isTrackingLimited

        // Add GPP string and GPP SId string
        contextInfo.identity.gppString?.let {
            postParameters[PostParameterKeys.GPP_STRING] = it.gppString
            postParameters[PostParameterKeys.GPP_SID] = it.gppSidString
        }

        // Send Identifier if user canSendIDs
        if (contextInfo.identity.canSendIDs()) {
            contextInfo.identity.customId?.let {
                postParameters["uid"] = it
            }
            contextInfo.identity.advertisingId?.let {
                postParameters["ifa"] = it
            }
        }

        // Add seller defined audience
        adRequestInfo.adPlacement.sellerDefinedAudiences?.let { audiences ->
            val jsonObjectList = audiences.mapNotNull { sellerDefinedAudience ->
                sellerDefinedAudience.toJSONObject()
            }
            // mapNotNull drops entries whose toJSONObject returns null. If none remain, the sda
            // key is omitted instead of sending an empty array.
            jsonObjectList.takeIf { it.isNotEmpty() }?.let {
                postParameters[PostParameterKeys.SELLER_DEFINED_AUDIENCE] = JSONArray(it)
            }
        }

        // Add seller defined content
        adRequestInfo.adPlacement.sellerDefinedContents?.let { contents ->
            val jsonObjectList = contents.mapNotNull { sellerDefinedContent ->
                sellerDefinedContent.toJSONObject()
            }
            // Follows the same rule as sda: sdc is omitted when no content entry converts to JSON.
            jsonObjectList.takeIf { it.isNotEmpty() }?.let {
                postParameters[PostParameterKeys.SELLER_DEFINED_CONTENT] = JSONArray(it)
            }
        }

        // dsa is written only when a DSA config is present on the request.
        adRequestInfo.dsaConfig?.let { dsaConfig ->
            postParameters[PostParameterKeys.DIGITAL_SERVICE_ACT] = dsaConfig.toJSONObject()
        }

        // Add location if provided
        adRequestInfo.location?.let { location ->
            postParameters["longitude"] = location.longitude
            postParameters["latitude"] = location.latitude
        }

        return postParameters.toMap()
    }

    /**
     * Each query value is URL-encoded and followed by "&", and the last character is trimmed. For
     * example, with only {siteid=1, pgid=2}, the result is base + "/ac?pgid=2&siteid=1".
     */
    override fun buildUrl(): String {
        val adCallBaseUrl = remoteConfig.smartConfig.adCallBaseUrl
        val url = StringBuilder("$adCallBaseUrl$AD_CALL_PATH")
        val getParameters = buildGetParameters()

        // Keys are sorted so the same parameters always produce the same URL, whatever order the
        // map holds them in.
        for (key in getParameters.keys.sorted()) {
            val value = getParameters[key]
            if (value != null) {
                url.append(key)
                    .append("=")
                    .append(SCSUrlUtil.urlEncode(value))
                    .append("&")
            }
        }
        // Removes the trailing "&". buildGetParameters always sets siteid and other fixed keys, so
        // at least one pair is appended and this cut never removes the "?".
        return url.substring(0, url.length - 1)
    }
}
