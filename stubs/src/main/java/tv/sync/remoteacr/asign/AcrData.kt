// Stand-in for the remote ACR client module: one answer of the recognition API.
package tv.sync.remoteacr.asign

class AcrData(val confidence: Float, val metadata: Map<String, Any?>)
