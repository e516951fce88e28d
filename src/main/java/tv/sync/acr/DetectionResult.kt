package tv.sync.acr

/**
 * Filled by the engine: the best matching sample's id (-1 for none) and how well it matched (0..1).
 */
class DetectionResult {
    var correlation: Float = 0f
    var id: Int = -1
}
