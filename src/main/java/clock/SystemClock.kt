/*
 * Implements Clock by reading the JVM default time zone and system time on every access.
 */
package clock

import java.util.TimeZone

class SystemClock: Clock {
    override val timeZoneId: String
        get() = TimeZone.getDefault().id
    override fun currentTimeMillis(): Long =
        System.currentTimeMillis()
}
