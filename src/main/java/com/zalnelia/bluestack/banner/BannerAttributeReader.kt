package com.zalnelia.bluestack.banner

import android.util.AttributeSet

internal object BannerAttributeReader {

    // Reads the `adSize` attribute from XML; defaults to BANNER if unknown.
    fun getAdSize(attributeSet: AttributeSet): BannerAdSize {
        // An unknown or misspelled value falls back to BANNER through fromName.
        val adSizeNameFromXML = attributeSet.getAttributeValue(ATTRIBUTE_NAMESPACE, ATTRIBUTE_AD_SIZE)
        return BannerAdSize.fromName(adSizeNameFromXML ?: "")
    }

    // Reads the `placementId` attribute from XML.
    fun getPlacementId(attributeSet: AttributeSet): String {
        return attributeSet.getAttributeValue(ATTRIBUTE_NAMESPACE, ATTRIBUTE_AD_UNIT_ID) ?: ""
    }

    /**
     * res-auto resolves to the app's own attribute namespace, so layouts declare these attributes
     * under that prefix.
     */
    private const val ATTRIBUTE_NAMESPACE = "http://schemas.android.com/apk/res-auto"
    private const val ATTRIBUTE_AD_SIZE = "adSize"
    private const val ATTRIBUTE_AD_UNIT_ID = "placementId"
}
