// Stand-in for the call handler of the copied Zipline library (zipline/): what it hands on to CallHandlerScope.
package bridge

import zipline.ZiplineService

interface CallHandler {
    val service: ZiplineService
}
