/*
 * Declares one call to report a VAST error with optional error URLs and XML.
 */
package ads.vast

import app.vast.VastError

interface VastErrorReporter {
    fun reportError(vastError: VastError, vastErrorUrl: List<String>?, vastXml: String)
}
