/*
 * Builds the configuration objects that mediation adapters receive for app-open and rewarded
 * loads. Both combine the ad server's params and timeout, the request options turned into a map
 * with the placement keywords, and a privacy state. That state is read from the consent utilities
 * and from the DependencyProvider privacy settings. The app-open variant also reads
 * DependencyProvider.dispatcherConfig, which must be set before it is called or the !! throws.
 */
package com.zalnelia.bluestack.adloader

import android.content.Context

import com.zalnelia.bluestack.DependencyProvider
import com.zalnelia.bluestack.internal.config.AdServer
import com.zalnelia.bluestack.internal.config.Placement2
import com.zalnelia.bluestack.mediation.MediationAppOpenAdConfiguration
import com.zalnelia.bluestack.mediation.MediationPrivacyState
import com.zalnelia.bluestack.mediation.MediationRewardedAdConfiguration
import com.zalnelia.bluestack.util.UtilsCmp

internal abstract class MediationConfigFactory {

    companion object {
        /**
         * Unlike the rewarded configuration, this one also carries the app name, icon, action text
         * and advertisement tag of the dispatcher config, for the app-open header.
         */
        fun createAppOpenConfiguration(
            context: Context,
            adRequest: AdLoadRequest,
            placement: Placement2,
            adServer: AdServer
        ): MediationAppOpenAdConfiguration {
            return MediationAppOpenAdConfiguration(
                context,
                DependencyProvider.dispatcherConfig!!.appName,
                DependencyProvider.dispatcherConfig!!.appIcon,
                DependencyProvider.dispatcherConfig!!.appOpenActionText,
                DependencyProvider.dispatcherConfig!!.advTag,
                adServer.params,
                adRequest.getRequestOptions()?.toPreference()
                    ?.toMap(context, placement.keywords)
                    ?: emptyMap(),
                adServer.timeOut,
                createPrivacyState(
                    context = context
                )
            )
        }

        fun createRewardedConfiguration(
            context: Context,
            adRequest: AdLoadRequest,
            placement: Placement2,
            adServer: AdServer
        ): MediationRewardedAdConfiguration {
            return MediationRewardedAdConfiguration(
                context,
                adServer.params,
                adRequest.getRequestOptions()?.toPreference()
                    ?.toMap(context, placement.keywords)
                    ?: emptyMap(),
                adServer.timeOut,
                createPrivacyState(
                    context = context
                )
            )
        }

        /**
         * The privacy state is read fresh for every configuration, so consent or opt-out changes
         * made between loads reach the next request.
         */
        fun createPrivacyState(context: Context): MediationPrivacyState {
            val adsPrivacySettings = DependencyProvider.privacySettings
            return MediationPrivacyState(
                UtilsCmp.isGDPRApplies(context),
                UtilsCmp.getConsentStringTCF(context),
                adsPrivacySettings.isUserOptOut(),
                adsPrivacySettings.isAgeRestricted()
            )
        }
    }
}
