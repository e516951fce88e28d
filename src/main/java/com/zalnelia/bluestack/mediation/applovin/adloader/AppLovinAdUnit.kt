package com.zalnelia.bluestack.mediation.applovin.adloader

/**
 * The AppLovin ad unit an ad is loaded for.
 */
data class AppLovinAdUnit(val adUnitId: String)
