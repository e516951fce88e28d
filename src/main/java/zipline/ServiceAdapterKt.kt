package zipline

import E9.d
import bridge.ServiceAdapter

/**
 * Returns the same adapter instance under the handle type; nothing is wrapped.
 */
fun <T : ZiplineService> asServiceHandle(ziplineServiceAdapter: ServiceAdapter<T>): d<T> {
    return ziplineServiceAdapter
}
