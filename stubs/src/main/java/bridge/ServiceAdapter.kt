// Stand-in for the service adapter of the copied Zipline library (zipline/): a serializer of its service type.
package bridge

import kotlinx.serialization.KSerializer
import zipline.ZiplineService

interface ServiceAdapter<T : ZiplineService> : KSerializer<T>
