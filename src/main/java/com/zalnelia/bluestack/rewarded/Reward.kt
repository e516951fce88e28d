/*
 * Amount and type of an earned reward, passed to listeners.
 */
package com.zalnelia.bluestack.rewarded

data class Reward(val amount: Double, val type: String)
