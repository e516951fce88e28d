/*
 * Sealed base of the events an AdPresenter queues and forwards to its lifecycle listener.
 */
package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep

@Keep
sealed class AdEvent
