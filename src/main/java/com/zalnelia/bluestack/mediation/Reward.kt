/*
 * Holds a reward's amount and type; @Keep stops code shrinking from removing it.
 */
package com.zalnelia.bluestack.mediation

import androidx.annotation.Keep

@Keep
data class Reward(val amount: Double, val type: String)
