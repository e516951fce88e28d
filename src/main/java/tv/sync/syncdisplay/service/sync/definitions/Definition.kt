package tv.sync.syncdisplay.service.sync.definitions

/**
 * Board content holder
 * This are the actors of the system. This are an assignation to deploy a board depending
 * of the device target to display it base by definitions type
 */
interface Definition {

    val definitionUrl: String

    /**
     * Device target for board definitions
     */
    val definitionTarget: String


    /**
     * Nullable, because a definition may carry no external variables.
     */
    val definitionVar: ExternalVars?

    fun getDefinitionVersion(type: VersionDefinitionsType): Long

    /**
     * Returns null for a view type the implementation does not know.
     */
    fun getDefinitionView(type: String): ViewDefinition?

    val definitionsViews: ViewsDefinitions?
}
