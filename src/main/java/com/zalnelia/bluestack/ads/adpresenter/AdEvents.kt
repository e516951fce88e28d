package com.zalnelia.bluestack.ads.adpresenter

import androidx.annotation.Keep

/** The creative is ready to be shown. */
@Keep
class AdReadyToDisplayEvent : AdEvent()

/** The user clicked the creative. */
@Keep
class AdClickEvent : AdEvent()

/** The creative asked to close. */
@Keep
class AdCloseEvent : AdEvent()

/** The creative is on screen. */
@Keep
class AdShownEvent : AdEvent()

/** The creative (a video) played to its end. */
@Keep
class AdCompletedEvent : AdEvent()

/** The close button shows once the count-down, in seconds, ends. */
@Keep
class AdShowCloseButtonCountDownEvent(val countDowntime: Int) : AdEvent()

/** The close button shows, or hides. */
@Keep
class AdShowCloseButtonEvent(val shouldShowCloseButton: Boolean) : AdEvent()
