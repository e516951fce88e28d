package com.zalnelia.bluestack.util;

/**
 * Append new values after AdsTypeAppOpen so existing ordinal() values stay unchanged.
 */
public enum AdsType {
    /**
     * When ads type is Banner
     */
    AdsTypeBanner,
    /**
     * When ads type is Interstitial
     */
    AdsTypeInterstitial,
    /**
     * When ads type is Native
     */
    AdsTypeNative,
    /**
     * When ads is Infeed ads
     */
    AdsTypeInfeed, AdsTypeVideo, AdsTypeThumbnail, AdsTypeSync,

    AdsTypeAppOpen
}
