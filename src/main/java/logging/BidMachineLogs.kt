/*
 * Holds one a_2 instance built with "BidMachineUtil", and setEnabled passes its flag to that
 * instance through p.
 */
package logging

import logging.a_2

object BidMachineLogs {
    private val logger = a_2("BidMachineUtil")

    val getLogger: a_2 get() = logger

    @JvmStatic
    fun setEnabled(value: Boolean) { logger.p(value) }
}
