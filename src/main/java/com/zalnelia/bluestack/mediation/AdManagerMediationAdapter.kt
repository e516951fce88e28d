package com.zalnelia.bluestack.mediation

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.zalnelia.bluestack.mediation.google.AdRequestExtrasApplier

/**
 * Google Ad Manager's rewarded and app-open ads for the mediation API: AdMob's, with an Ad Manager
 * request that also carries the "key=value" keywords as custom targeting.
 */
class AdManagerMediationAdapter : AdMobMediationAdapter() {
    override fun getPartnerSDKInfo() = PartnerSDKInfo("Google Ad Manager", MobileAds.getVersion())

    override fun buildRequest(config: MediationAdConfiguration): AdRequest =
        AdManagerAdRequest.Builder().also { AdRequestExtrasApplier.applyRequestExtras(it, extras(config), config.context) }.build()
}
