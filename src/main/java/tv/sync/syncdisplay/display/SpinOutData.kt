/*
 * Pairs queued display data with its enqueue time in milliseconds.
 */
package tv.sync.syncdisplay.display

internal class SpinOutData(var data: DisplayData?, var time: Long)
