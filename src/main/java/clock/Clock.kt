/*
 * Supplies the current epoch time in milliseconds and a time zone identifier.
 */
package clock

interface Clock {
    val timeZoneId: String
    fun currentTimeMillis(): Long
}
