package R2

/**
 * The reasons offered for a report when the configuration sends none.
 */
object ReasonCatalog {
    val DEFAULT_REASONS: Map<Int, String> = mapOf(
        1 to "Inappropriate content",
        2 to "Misleading ad",
        3 to "Ad shown too often",
        4 to "Technical problem",
        5 to "Other",
    )
}
