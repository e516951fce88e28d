/*
 * Header content and DP heights for an app-open full-screen ad.
 */
package com.zalnelia.bluestack.renderer

data class AppOpenAdHeader(
    val appName: String,
    val appIcon: String,
    val adTag: String,
    val actionText: String,
    val headerViewHeightInDP: Int,
    val adTagViewHeightInDP: Int,
    val separatorHeightInDP: Int
): FullScreenHeader()
