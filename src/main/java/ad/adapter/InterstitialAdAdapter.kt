package ad.adapter

/**
 * Marker interface for interstitial ad adapters.
 */
interface InterstitialAdAdapter : AdAdapter
