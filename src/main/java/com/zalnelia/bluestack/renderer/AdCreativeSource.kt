package com.zalnelia.bluestack.renderer

import android.view.View

/**
 * The creative view that raised an [AdCreativeEvent].
 */
class AdCreativeSource(val view: View)
