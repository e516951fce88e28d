/*
 * An ad event carrying the exception behind an ad failure, delivered through an AdPresenter's
 * event channel.
 */
package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep

@Keep
class AdErrorEvent(
    val exception: Exception
) : AdEvent()
