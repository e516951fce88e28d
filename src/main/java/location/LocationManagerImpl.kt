package location

import android.location.Location
import identity.Identity

/**
 * Hands on the location the app set, only while the user allows ad tracking.
 */
class LocationManagerImpl(private val locationConfig: Location?, private val identity: Identity) : LocationManager {
    override val location: Location?
        get() = locationConfig.takeIf { !identity.limitAdTracking }
}
