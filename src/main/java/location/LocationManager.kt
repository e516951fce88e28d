package location

import android.location.Location

interface LocationManager {
    /** The location to send with an ad call, or null to send none. */
    val location: Location?
}
