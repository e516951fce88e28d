package app.device

/** The kinds of a VAST viewable-impression entry, by its element name. */
enum class ViewabilityState(private val elementName: String) {
    VIEWABLE("Viewable"),
    NOT_VIEWABLE("NotViewable"),
    VIEW_UNDETERMINED("ViewUndetermined");

    companion object {
        fun classify(name: String): ViewabilityState? = values().firstOrNull { it.elementName == name }
    }
}
