package util

/**
 * The map with each value turned into its string form.
 */
fun Map<String, *>.toStrings(): Map<String, String> = mapValues { it.value.toString() }
