/*
 * Receives each detection result: the best matching sample id and its correlation.
 */
package tv.sync.acr

interface AcrManagerDelegate {
    fun handleAcrData(data: DetectionResult)
}
