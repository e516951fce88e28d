/*
 * Returns the given adapter unchanged, typed as its KSerializer supertype.
 */
package zipline

import bridge.ServiceAdapter
import kotlinx.serialization.KSerializer

fun <T : ZiplineService> asServiceHandle(ziplineServiceAdapter: ServiceAdapter<T>): KSerializer<T> {
    return ziplineServiceAdapter
}
