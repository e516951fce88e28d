/*
 * Maps the three standard sizes exactly: 320x50, 728x90 and 300x250. Any other pair, such as
 * 320x100, becomes an adaptive size with those same dimensions.
 */
package com.zalnelia.bluestack.mediation.bidmachine.adloader.banner

import io.bidmachine.BannerAdSize

internal object BannerSizeResolver {

    fun selectSize(width: Int, height: Int): BannerAdSize {
        return when {
            width == 320 && height == 50 -> BannerAdSize.Banner

            width == 728 && height == 90 -> BannerAdSize.Leaderboard

            width == 300 && height == 250 -> BannerAdSize.MediumRectangle

            else -> BannerAdSize.adaptive(width, height)
        }
    }

}
